package com.talrarex.CUF.util.extension;

/**
 * Blad operacji CUF z komunikatem dla uzytkownika.
 */
public class CUFException extends Exception {

	private static final long serialVersionUID = 1L;

	public CUFException(String message) {
		super(message);
	}
}

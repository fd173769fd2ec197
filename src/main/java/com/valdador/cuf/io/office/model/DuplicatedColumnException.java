/*
 * Unchecked error raised when two columns map to one key.
 */
package com.valdador.cuf.io.office.model;

public class DuplicatedColumnException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DuplicatedColumnException(String key, String header) {
		super("Kolumna " + header + " wskazuje klucz " + key + ", ktory ma juz inna kolumna");
	}
}

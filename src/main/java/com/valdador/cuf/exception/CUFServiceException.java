/*
 * An unchecked exception that either carries no message or wraps a cause.
 */
package com.valdador.cuf.exception;

public class CUFServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CUFServiceException() {
		super();
	}

	public CUFServiceException(Throwable cause) {
		super(cause);
	}
}

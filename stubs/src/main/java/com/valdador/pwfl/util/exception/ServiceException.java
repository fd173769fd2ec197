/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.util.exception;

/** An error of a service of the platform */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServiceException(Exception cause) {
		super(cause);
	}
}

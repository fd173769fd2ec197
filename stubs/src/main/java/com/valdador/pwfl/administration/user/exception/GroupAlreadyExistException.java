/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.administration.user.exception;

public class GroupAlreadyExistException extends Exception {

	private static final long serialVersionUID = 1L;

	public GroupAlreadyExistException(String name) {
		super(name);
	}
}

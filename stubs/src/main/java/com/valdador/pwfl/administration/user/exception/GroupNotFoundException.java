/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.administration.user.exception;

public class GroupNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public GroupNotFoundException(String name) {
		super(name);
	}
}

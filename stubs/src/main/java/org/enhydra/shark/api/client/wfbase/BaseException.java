/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.api.client.wfbase;

public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.security.authentication;

/** The platform's login */
public class AuthenticationInterceptor {

	/** Where users log in */
	public enum LoginType {
		PLUSWORKFLOW
	}
}

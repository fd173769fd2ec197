/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.security.authentication;

/** Checks a user's login */
public interface Authenticator {

	boolean authenticate();
}

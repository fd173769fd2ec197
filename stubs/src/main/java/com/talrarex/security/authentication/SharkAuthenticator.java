/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.security.authentication;

import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.standin.Engine;

/** Checks a user of the platform against usertable */
public class SharkAuthenticator implements Authenticator {

	private final WorkflowPrincipal principal;

	public SharkAuthenticator(WorkflowPrincipal principal, Object request, AuthenticationInterceptor.LoginType loginType) {
		this.principal = principal;
	}

	@Override
	public boolean authenticate() {
		return Engine.isUser(principal.getName(), principal.getPassword());
	}
}

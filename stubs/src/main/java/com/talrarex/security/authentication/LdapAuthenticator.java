/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.security.authentication;

import com.talrarex.security.WorkflowPrincipal;

import org.apache.log4j.Logger;

/** Checks a user of another domain in its LDAP directory: there is none here, so every login is refused */
public class LdapAuthenticator implements Authenticator {

	private static final Logger log = Logger.getLogger(LdapAuthenticator.class);

	private final WorkflowPrincipal principal;

	public LdapAuthenticator(WorkflowPrincipal principal, Object request) {
		this.principal = principal;
	}

	@Override
	public boolean authenticate() {
		log.warn("No LDAP directory for domain " + principal.getDomainName() + ": login of " + principal.getName() + " refused");
		return false;
	}
}

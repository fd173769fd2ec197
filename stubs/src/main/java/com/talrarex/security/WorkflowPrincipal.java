/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.security;

/** A user logging in, with the domain of the login (none: the platform's users) */
public class WorkflowPrincipal {

	private final String name;
	private final String password;
	private final String domainName;

	public WorkflowPrincipal(String name, String password) {
		this(name, password, null, null);
	}

	public WorkflowPrincipal(String name, String password, String domainId, String domainName) {
		this.name = name;
		this.password = password;
		this.domainName = domainName;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String getDomainName() {
		return domainName;
	}
}

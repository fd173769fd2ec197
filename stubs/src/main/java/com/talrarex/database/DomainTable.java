/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database;

/** A login domain of the platform (a row of pm_domains) */
public class DomainTable {

	private final Long id;
	private final String domainName;

	DomainTable(Long id, String domainName) {
		this.id = id;
		this.domainName = domainName;
	}

	public Long getId() {
		return id;
	}

	public String getDomainName() {
		return domainName;
	}
}

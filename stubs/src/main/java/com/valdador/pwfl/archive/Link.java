/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

/** A link of the platform (pm_links) */
public class Link {

	private final String name;

	public Link(String name) {
		this.name = name;
	}
}

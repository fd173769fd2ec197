/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util;

/** The value of an index of a document */
public class IndexData {

	private final Long id;
	private final String name;
	private final String value;

	public IndexData(Long id, String name, String value) {
		this.id = id;
		this.name = name;
		this.value = value;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

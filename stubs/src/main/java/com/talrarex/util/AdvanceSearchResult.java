/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util;

/** A process found by the advanced search */
public class AdvanceSearchResult {

	private final String processId;

	public AdvanceSearchResult(String processId) {
		this.processId = processId;
	}

	public String getProcessId() {
		return processId;
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database.files;

/** The version of a file within its document */
public class FileVersions {

	private final Long version;

	FileVersions(Long version) {
		this.version = version;
	}

	public Long getVersion() {
		return version;
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database.files;

/** A file of the archive: its name on disk and its folder */
public class Files {

	private final String name;
	private final String path;

	Files(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}

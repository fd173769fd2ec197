/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

/** A document of the archive, as its newest file */
public class WfDocument {

	private final WfFile file;

	public WfDocument(WfFile file) {
		this.file = file;
	}

	public WfFile getFile() {
		return file;
	}
}

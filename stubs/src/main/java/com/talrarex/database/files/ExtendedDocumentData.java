/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database.files;

/** A document found by a search: its id and newest file */
public class ExtendedDocumentData {

	private final long documentId;
	private final long fileId;

	ExtendedDocumentData(long documentId, long fileId) {
		this.documentId = documentId;
		this.fileId = fileId;
	}

	public long getLDocumentId() {
		return documentId;
	}

	public long getLFileId() {
		return fileId;
	}
}

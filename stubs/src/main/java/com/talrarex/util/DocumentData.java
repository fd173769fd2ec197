/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util;

import java.util.List;
import java.util.Map;

/** A document of a class: its id, its newest file, expiration date and index values */
public class DocumentData {

	private final Long documentId;
	private final Long fileId;
	private final String expirationDate;
	private final List<IndexData> indexes;

	/** @param document id, fileId, expirationDate and indexes (List of IndexData) */
	@SuppressWarnings("unchecked")
	public DocumentData(Map<String, Object> document) {
		documentId = (Long) document.get("id");
		fileId = (Long) document.get("fileId");
		expirationDate = (String) document.get("expirationDate");
		indexes = (List<IndexData>) document.get("indexes");
	}

	public Long getLDocumentId() {
		return documentId;
	}

	public Long getLFileId() {
		return fileId;
	}

	public String getSExpiretionDate() {
		return expirationDate;
	}

	public List<IndexData> getAlIndecies() {
		return indexes;
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database.files;

import com.talrarex.database.DBManagement;
import com.talrarex.standin.Archive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A search of a class's documents by index values */
public class DocumentSearch {

	private final long docClassId;
	private final Map<Long, Object> indexes;

	private DocumentSearch(long docClassId, Map<Long, Object> indexes) {
		this.docClassId = docClassId;
		this.indexes = indexes;
	}

	/** @param indexes index id -> value (other keys are left out) */
	public static DocumentSearch buildFromIndexesMap(String userName, long options, String docClassId, HashMap<String, Object> indexes) {
		return new DocumentSearch(Long.parseLong(docClassId), DBManagement.byIndexId(indexes));
	}

	public List<ExtendedDocumentData> list() {
		List<ExtendedDocumentData> documents = new ArrayList<ExtendedDocumentData>();
		for (Map<String, Object> row : Archive.find(null, docClassId, indexes, null, null)) {
			documents.add(new ExtendedDocumentData(((Number) row.get("id")).longValue(), Long.parseLong((String) row.get("fileid"))));
		}
		return documents;
	}
}

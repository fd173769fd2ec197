/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database.files;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.standin.Archive;
import com.talrarex.standin.Db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Documents and the versions of their files */
public class FileVersionsManager {

	/** What adding a file did: the document, and the file whose new version it became (0: a new document) */
	public static class DocumentActionResult {

		private final long documentId;
		private final long parentFileId;

		public DocumentActionResult(long documentId, long parentFileId) {
			this.documentId = documentId;
			this.parentFileId = parentFileId;
		}

		public Long getDocumentId() {
			return documentId;
		}
	}

	/**
	 * Makes the file a document of the class with the index values (index id -> value; other keys are left out), or,
	 * when asked and one document has these values, that document's newest version
	 */
	public static DocumentActionResult saveIndexesOrNewVersion(final Long fileId, String userName, final String docClassId,
			HashMap<String, Object> indexes, DocClassTable docClass, final boolean newVersion) {
		final Map<Long, Object> values = DBManagement.byIndexId(indexes);
		final long classId = Long.parseLong(docClassId);
		return Archive.inTransaction(c -> {
			Long parent = newVersion ? Archive.uniqueDocumentFile(c, classId, values) : null;
			if (parent != null) {
				return new DocumentActionResult(Archive.newVersion(c, classId, parent, fileId), parent);
			}
			Archive.firstVersion(c, fileId);
			return new DocumentActionResult(Archive.saveIndexes(c, classId, fileId, values), 0);
		});
	}

	public boolean setExistingFileAsNewVersion(final long parentFileId, final long fileId, String userName, final String docClassId) {
		Archive.inTransaction(c -> Archive.newVersion(c, Long.parseLong(docClassId), parentFileId, fileId));
		return true;
	}

	public static void setFileAsFirstVersion(long fileId, String userName) {
		Archive.firstVersion(null, fileId);
	}

	/** Removes the document of the class with all its files */
	public boolean removeDocument(final Long fileId, final String docClassId, final String documentId, Object options) {
		return Archive.inTransaction(c -> {
			String table = Archive.indexTable(c, Long.parseLong(docClassId));
			Object newest = Db.value(c, "select fileid from " + table + " where cast(id as text)=?", documentId);
			if (newest == null) {
				return false;
			}
			List<Long> files = new ArrayList<Long>();
			for (Map<String, Object> row : Db.query(c, "select fileid from pm_fileversions where newestfileid=?", Long.valueOf((String) newest))) {
				files.add(((Number) row.get("fileid")).longValue());
			}
			files.add(Long.valueOf((String) newest));
			Db.update(c, "delete from " + table + " where cast(id as text)=?", documentId);
			Archive.deleteFiles(c, files);
			return true;
		});
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util.FullTextSearch;

import com.talrarex.standin.Db;

/** Full-text indexing of archived files: the stand-in only records what it is asked to index (pm_fulltextindex) */
public class IndexFiles {

	public static void addFile(String indexPath, String filePath, String fileId, String documentId, String docClassId) {
		Db.update(null, "insert into pm_fulltextindex values (?, ?, ?, ?, ?)", indexPath, filePath, fileId, documentId, docClassId);
	}
}

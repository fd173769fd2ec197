/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database.files;

import com.talrarex.standin.Db;

import java.util.Map;

public class FilesManager {

	/** The file, or null */
	public Files GetFile(Long fileId) {
		Map<String, Object> row = Db.row(null, "select systemfilename, path from pm_files where id=?", fileId);
		return row == null ? null : new Files((String) row.get("systemfilename"), (String) row.get("path"));
	}
}

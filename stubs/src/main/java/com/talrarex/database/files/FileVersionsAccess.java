/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database.files;

import com.talrarex.standin.Db;

public class FileVersionsAccess {

	/** The version of the file, or null */
	public FileVersions getFileVersionByFileId(Long fileId) {
		Object version = Db.value(null, "select version from pm_fileversions where fileid=?", fileId);
		return version == null ? null : new FileVersions(((Number) version).longValue());
	}
}

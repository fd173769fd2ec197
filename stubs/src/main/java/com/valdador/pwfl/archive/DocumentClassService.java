/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import com.talrarex.standin.Archive;
import com.talrarex.standin.Db;
import com.talrarex.standin.Orm;

import org.springframework.stereotype.Service;

/** Document classes and their indexes */
@Service
public class DocumentClassService {

	/** The class of this name or null */
	public DocumentClass getDocumentClass(String name) {
		return Orm.byProperty(DocumentClass.class, "name", name);
	}

	/** Adds the index to the class; the index gets its id */
	public void addIndexToDocumentClass(Long docClassId, DocumentClassIndex index) {
		index.setId(((Number) Db.value(null, "insert into pm_docclassindexes (docclassid, name, description, type, startvalue)"
				+ " values (?, ?, ?, ?, ?) returning id", docClassId, index.getName(), index.getDescription(),
				index.getType().name().toLowerCase(), index.getValues())).longValue());
		Archive.indexTable(null, docClassId);
	}

	/** The folder of the class's files, with no separator at its end (as the host gives it) */
	public String getFullPathForDocClass(Long docClassId) {
		String path = Archive.classPath(docClassId);
		return path.substring(0, path.length() - 1);
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database;

import java.util.Map;

/** A document class (a row of pm_docclasses) */
public class DocClassTable {

	private final Long id;
	private final String docClassName;
	private final String docClassIndex;
	private final String docClassIndexPath;

	DocClassTable(Map<String, Object> row) {
		id = ((Number) row.get("id")).longValue();
		docClassName = (String) row.get("name");
		docClassIndex = (String) row.get("docclassindex");
		docClassIndexPath = (String) row.get("docclassindexpath");
	}

	public Long getId() {
		return id;
	}

	public String getDocClassName() {
		return docClassName;
	}

	/** "true" when the class's files are indexed for full-text search */
	public String getDocClassIndex() {
		return docClassIndex;
	}

	public String getDocClassIndexPath() {
		return docClassIndexPath;
	}
}

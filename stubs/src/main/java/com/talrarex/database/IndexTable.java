/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database;

import java.util.Map;

/** An index of a document class (a row of pm_docclassindexes); type text, integer, float or date */
public class IndexTable {

	private final Long id;
	private final String indexName;
	private final String indexType;

	IndexTable(Map<String, Object> row) {
		id = ((Number) row.get("id")).longValue();
		indexName = (String) row.get("name");
		indexType = (String) row.get("type");
	}

	public Long getId() {
		return id;
	}

	public String getIndexName() {
		return indexName;
	}

	public String getIndexType() {
		return indexType;
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import com.talrarex.standin.Archive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DocumentClassIndexFinder {

	public List<DocumentClassIndex> findByDocumentClass(Long docClassId) {
		List<DocumentClassIndex> indexes = new ArrayList<DocumentClassIndex>();
		for (Map<String, Object> row : Archive.indexes(null, docClassId)) {
			DocumentClassIndex index = new DocumentClassIndex();
			index.setId(((Number) row.get("id")).longValue());
			index.setName((String) row.get("name"));
			index.setType(IndexType.getType((String) row.get("type")));
			indexes.add(index);
		}
		return indexes;
	}
}

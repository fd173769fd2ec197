/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import com.talrarex.standin.Db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DocumentClassActionFinder {

	public List<DocumentClassAction> findByDocumentClass(Long docClassId) {
		List<DocumentClassAction> actions = new ArrayList<DocumentClassAction>();
		for (Map<String, Object> row : Db.query(null, "select name from pm_docclassactions where docclassid=? order by id", docClassId)) {
			actions.add(new DocumentClassAction((String) row.get("name")));
		}
		return actions;
	}
}

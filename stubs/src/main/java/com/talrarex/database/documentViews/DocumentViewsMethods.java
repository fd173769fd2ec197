/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database.documentViews;

import com.talrarex.standin.Db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocumentViewsMethods {

	public static List<DocumentViewsTable> getAllDocumentViews() {
		List<DocumentViewsTable> views = new ArrayList<DocumentViewsTable>();
		for (Map<String, Object> row : Db.query(null, "select document_view_name, proc_def_id from pm_documentviews order by id")) {
			views.add(new DocumentViewsTable((String) row.get("document_view_name"), (String) row.get("proc_def_id")));
		}
		return views;
	}
}

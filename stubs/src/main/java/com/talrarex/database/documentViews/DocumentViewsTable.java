/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database.documentViews;

/** A document view of a process definition (a row of pm_documentviews) */
public class DocumentViewsTable {

	private final String documentViewName;
	private final String procDefId;

	DocumentViewsTable(String documentViewName, String procDefId) {
		this.documentViewName = documentViewName;
		this.procDefId = procDefId;
	}

	public String getDocument_view_name() {
		return documentViewName;
	}

	public String getProc_def_id() {
		return procDefId;
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import com.talrarex.standin.Db;

import org.springframework.stereotype.Service;

/**
 * Actions of document classes. The stand-in runs no scripts: running the actions of a document's class for an
 * event records them in pm_executedactions.
 */
@Service
public class DocumentClassActionService {

	public void executeProcessActions(WfDocument document, String event, String processId, String activityId) {
		Db.update(null, "insert into pm_executedactions select a.id, ?, ?, ?, ? from pm_docclassactions a"
				+ " where a.docclassid=? and (a.event is null or a.event=?)", event, document.getFile().getId(), processId,
				activityId, document.getFile().getDocumentClass().getId(), event);
	}
}

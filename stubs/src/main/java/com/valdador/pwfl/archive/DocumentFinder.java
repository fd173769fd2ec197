/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import com.talrarex.standin.Db;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/** The documents attached to processes (as their newest files; the class is always loaded) */
@Component
public class DocumentFinder {

	public List<WfDocument> getDocumentsFromProcess(String processId, String initialize) {
		return documents(Db.query(null, "select distinct v.newestfileid from pm_processfiles p join pm_fileversions v"
				+ " on v.fileid=p.fileid where p.processid=? order by v.newestfileid", processId));
	}

	public List<WfDocument> getDocumentsFromActivity(String processId, String activityId, String initialize) {
		return documents(Db.query(null, "select distinct v.newestfileid from pm_processfiles p join pm_fileversions v"
				+ " on v.fileid=p.fileid where p.processid=? and p.activityid=? order by v.newestfileid", processId, activityId));
	}

	private List<WfDocument> documents(List<Map<String, Object>> rows) {
		List<WfDocument> documents = new ArrayList<WfDocument>();
		for (Map<String, Object> row : rows) {
			documents.add(new WfDocument(ServiceFactory.getFileService().getFile(((Number) row.get("newestfileid")).longValue())));
		}
		return documents;
	}
}

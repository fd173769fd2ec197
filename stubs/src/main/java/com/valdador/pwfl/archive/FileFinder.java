/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import com.talrarex.standin.Db;
import com.talrarex.standin.Orm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class FileFinder {

	public WfFile get(Long id) {
		return Orm.inTransaction(s -> s.get(WfFile.class, id));
	}

	public WfFile findOneByProperty(String property, String value) {
		return Orm.byProperty(WfFile.class, property, value);
	}

	/** The files added to the process in the activity */
	public List<WfFile> getDocumentsFromActivity(String processId, String activityId) {
		List<WfFile> files = new ArrayList<WfFile>();
		for (Map<String, Object> row : Db.query(null, "select fileid from pm_processfiles where processid=? and activityid=?"
				+ " order by fileid", processId, activityId)) {
			files.add(get(((Number) row.get("fileid")).longValue()));
		}
		return files;
	}
}

/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.api.client.wfservice;

import com.talrarex.standin.Db;
import com.talrarex.standin.Engine;
import com.talrarex.standin.EngineTransaction;

import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

public class AdminMisc {

	public String getProcessDefinitionId(String processId) throws BaseException {
		return getProcessDefinitionId(null, processId);
	}

	public String getProcessDefinitionId(SharkTransaction transaction, String processId) throws BaseException {
		String id = Engine.definitionId(EngineTransaction.of(transaction), processId);
		if (id == null) {
			throw new BaseException("Process " + processId + " does not exist");
		}
		return id;
	}

	public String getActivityDefinitionId(SharkTransaction transaction, String processId, String activityId) {
		return (String) Db.value(EngineTransaction.of(transaction),
				"select activitydefinitionid from activities where processid=? and id=?", processId, activityId);
	}

	/** The extended attributes of the activity's definition: pairs {name, value} */
	public String[][] getActivitiesExtendedAttributeNameValuePairs(String processId, String activityId) throws BaseException {
		if (Db.value(null, "select id from activities where processid=? and id=?", processId, activityId) == null) {
			throw new BaseException("Activity " + activityId + " of process " + processId + " does not exist");
		}
		List<Map<String, Object>> rows = Db.query(null, "select e.name, e.value from xpdl_extendedattributes e"
				+ " join activities a on a.activitydefinitionid=e.activitydefinitionid join processes p on p.id=a.processid"
				+ " join processdefinitions d on d.oid=p.processdefinition and d.processdefinitionid=e.processdefinitionid"
				+ " where a.id=?", activityId);
		String[][] pairs = new String[rows.size()][];
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = new String[] { (String) rows.get(i).get("name"), (String) rows.get(i).get("value") };
		}
		return pairs;
	}
}

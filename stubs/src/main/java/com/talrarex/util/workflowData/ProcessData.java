/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util.workflowData;

import com.talrarex.standin.Db;
import com.talrarex.standin.Engine;
import com.talrarex.util.AdvanceSearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/** The platform's search of processes by their saved variable values (pm_processdata) */
public class ProcessData {

	/** The ids and names of the variables (data fields) of the process definition */
	public static Map<String, String> getProcessVariableIdNameMap(String processDefinitionId) {
		Map<String, String> names = new java.util.HashMap<String, String>();
		for (Map<String, Object> row : Db.query(null, "select id, name from xpdl_datafields where processdefinitionid=?",
				processDefinitionId)) {
			names.put((String) row.get("id"), (String) row.get("name"));
		}
		return names;
	}

	/**
	 * @param processVariables variables shown with the results (the result holds the process id only)
	 * @param activityDefinitions the process must have an open activity of one of these definitions (blank: any)
	 * @param criteria variable id -> value (* matches anything), and procDefId (else the definition of wp) and
	 *            procStateSelect (state name prefix ending with *)
	 */
	public ArrayList<AdvanceSearchResult> search(ArrayList<String> processVariables, ArrayList<String> activityDefinitions,
			Map<String, String> criteria, WorkflowProcess wp) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("select p.id from processes p join processdefinitions d on d.oid=p.processdefinition"
				+ " where d.processdefinitionid=?");
		params.add(criteria.containsKey("procDefId") ? criteria.get("procDefId") : wp.getId());
		for (Map.Entry<String, String> e : criteria.entrySet()) {
			if (e.getKey().equals("procStateSelect")) {
				sql.append(" and p.state in (select unnest(cast(? as numeric[])))");
				params.add("{" + StringUtils.join(Engine.codes(e.getValue().replace("*", "")), ",") + "}");
			} else if (!e.getKey().equals("procDefId")) {
				sql.append(" and exists (select 1 from pm_processdata v where v.processid=p.id and v.id=? and v.value like ?)");
				params.add(e.getKey());
				params.add(e.getValue().replace("*", "%"));
			}
		}
		for (String activityDefinition : activityDefinitions) {
			if (StringUtils.isNotBlank(activityDefinition)) {
				sql.append(" and exists (select 1 from activities a where a.processid=p.id and a.state<? and a.activitydefinitionid=?)");
				params.add(Engine.CLOSED);
				params.add(activityDefinition);
			}
		}
		ArrayList<AdvanceSearchResult> results = new ArrayList<AdvanceSearchResult>();
		for (Map<String, Object> row : Db.query(null, sql.append(" order by p.oid").toString(), params.toArray())) {
			results.add(new AdvanceSearchResult((String) row.get("id")));
		}
		return results;
	}
}

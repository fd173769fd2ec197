/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database;

import com.talrarex.standin.Db;
import com.talrarex.standin.Engine;
import com.talrarex.standin.EngineTransaction;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.workflowData.ProcessData;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

/** The platform's database operations */
public class DBManagement {

	/** Ids of the processes of the definition whose saved variables have these values */
	public static ArrayList<String> SearchProcess(HashMap<String, String> variables, String processDefinitionId) {
		HashMap<String, String> criteria = new HashMap<String, String>(variables);
		criteria.put("procDefId", processDefinitionId);
		ArrayList<String> ids = new ArrayList<String>();
		for (AdvanceSearchResult result : new ProcessData().search(new ArrayList<String>(), new ArrayList<String>(), criteria, null)) {
			ids.add(result.getProcessId());
		}
		return ids;
	}

	/** Saves the variable values of the process for the platform's searches */
	public void SaveVariableValuesToDB(SharkTransaction transaction, org.enhydra.shark.xpdl.elements.Package pack,
			WfProcess process, HashMap<String, Object> variables) {
		Connection c = EngineTransaction.of(transaction);
		for (Map.Entry<String, Object> e : variables.entrySet()) {
			Db.update(c, "insert into pm_processdata values (?, ?, ?) on conflict (processid, id) do update set value=excluded.value",
					process.key(transaction), e.getKey(), Engine.toText(e.getValue()));
		}
	}

	public void SaveVariableValuesToDB(org.enhydra.shark.xpdl.elements.Package pack, WfProcess process,
			HashMap<String, Object> variables) {
		SaveVariableValuesToDB(null, pack, process, variables);
	}

	/** Sets (or clears) the time the activity was accepted */
	public static void SaveAcceptedTime(String activityId, boolean accepted) {
		Db.update(null, "update activities set accepted=? where id=?", accepted ? System.currentTimeMillis() : null, activityId);
	}
}

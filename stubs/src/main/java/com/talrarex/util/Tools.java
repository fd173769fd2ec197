/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util;

import com.talrarex.standin.Db;
import com.talrarex.standin.EngineTransaction;

import java.util.HashMap;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

public class Tools {

	/** Gives a new process the initial values of its definition's data fields */
	public static void SetDefaultVariablesForCreateProcess(SharkTransaction transaction, String creator, WfProcess process,
			String processDefinitionId, org.enhydra.shark.xpdl.elements.Package pack) {
		HashMap<String, Object> defaults = new HashMap<String, Object>();
		for (Map<String, Object> row : Db.query(EngineTransaction.of(transaction),
				"select id, initialvalue from xpdl_datafields where processdefinitionid=? and initialvalue is not null",
				processDefinitionId)) {
			defaults.put((String) row.get("id"), row.get("initialvalue"));
		}
		process.set_process_context(transaction, defaults);
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}
}

/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.api.client.wfservice;

import com.talrarex.standin.Db;
import com.talrarex.standin.Engine;
import com.talrarex.standin.EngineTransaction;

import java.sql.Connection;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

/** A client's connection to the engine */
public class SharkConnection {

	public void connect(SharkTransaction transaction, String userName, String password, String engineName, Object scope) {
		Engine.authenticate(userName, password);
	}

	/**
	 * Ends no session in this stub, unlike Shark, whose disconnect closes the session that connect
	 * opened.
	 */
	public void disconnect() {
	}

	/** A new process of the package's definition, not started */
	public WfProcess createProcess(SharkTransaction transaction, String packageId, String processDefinitionId) {
		Connection c = EngineTransaction.of(transaction);
		Object definition = Db.value(c, "select oid from processdefinitions where packageid=? and processdefinitionid=?",
				packageId, processDefinitionId);
		if (definition == null) {
			throw new IllegalArgumentException("No process definition " + processDefinitionId + " in package " + packageId);
		}
		String id = Db.nextId(c) + "_" + processDefinitionId;
		Db.update(c, "insert into processes (id, processdefinition, name) select ?, oid, name from processdefinitions where oid=?",
				id, definition);
		return new WfProcess(id);
	}
}

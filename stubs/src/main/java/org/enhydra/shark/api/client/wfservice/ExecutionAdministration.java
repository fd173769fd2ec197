/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.api.client.wfservice;

import com.talrarex.standin.Db;
import com.talrarex.standin.Engine;
import com.talrarex.standin.EngineTransaction;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfmodel.WfResource;

/** The engine's administration of running processes, for a connected user */
public class ExecutionAdministration {

	public void connect(String userName, String password, String engineName, Object scope) {
		Engine.authenticate(userName, password);
	}

	public void connect(SharkTransaction transaction, String userName, String password, String engineName, Object scope) {
		Engine.authenticate(userName, password);
	}

	/**
	 * Does nothing in this stub, unlike Shark, where disconnecting ends the session that connect
	 * opened.
	 */
	public void disconnect(SharkTransaction transaction) {
	}

	public WfProcess getProcess(SharkTransaction transaction, String processId) {
		if (Db.value(EngineTransaction.of(transaction), "select id from processes where id=?", processId) == null) {
			throw new IllegalArgumentException("Process " + processId + " does not exist");
		}
		return new WfProcess(processId);
	}

	public WfResource getResource(String userName) {
		return new WfResource(userName);
	}
}

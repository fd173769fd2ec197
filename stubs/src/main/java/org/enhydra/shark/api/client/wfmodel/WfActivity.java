/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.api.client.wfmodel;

import com.talrarex.standin.Db;
import com.talrarex.standin.Engine;
import com.talrarex.standin.EngineTransaction;

import java.util.HashMap;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;

/** An activity instance (a row of activities) */
public class WfActivity {

	private final String processId;
	private final String id;

	public WfActivity(String processId, String id) {
		this.processId = processId;
		this.id = id;
	}

	public String key(SharkTransaction transaction) {
		return id;
	}

	public String state() {
		return state(null);
	}

	public String state(SharkTransaction transaction) {
		return Engine.state(Db.value(EngineTransaction.of(transaction), "select state from activities where id=?", id));
	}

	/**
	 * Writes any state without a transition check; Shark rejects state changes its model
	 * disallows.
	 */
	public void change_state(String state) {
		Db.update(null, "update activities set state=? where id=?", Engine.code(state), id);
	}

	public Map<String, Object> process_context(SharkTransaction transaction) {
		return Engine.activityContext(EngineTransaction.of(transaction), id);
	}

	/** An open activity works on its process's context */
	public void set_process_context(SharkTransaction transaction, HashMap<String, Object> context) {
		Engine.setProcessContext(EngineTransaction.of(transaction), processId, context);
	}
}

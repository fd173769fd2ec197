/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.api.client.wfmodel;

import com.talrarex.standin.Db;
import com.talrarex.standin.Engine;
import com.talrarex.standin.EngineTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;

/** A process instance (a row of processes) */
public class WfProcess {

	private final String id;

	public WfProcess(String id) {
		this.id = id;
	}

	public String key(SharkTransaction transaction) {
		return id;
	}

	public String name(SharkTransaction transaction) {
		return (String) Db.value(EngineTransaction.of(transaction), "select name from processes where id=?", id);
	}

	/** Starting marks the process running (the stand-in has no routing: activities are rows added to activities) */
	public void start(SharkTransaction transaction) {
		Db.update(EngineTransaction.of(transaction), "update processes set state=?, started=? where id=?",
				Engine.code("open.running"), System.currentTimeMillis(), id);
	}

	public Map<String, Object> process_context(SharkTransaction transaction) {
		return Engine.processContext(EngineTransaction.of(transaction), id);
	}

	public void set_process_context(SharkTransaction transaction, HashMap<String, Object> context) {
		Engine.setProcessContext(EngineTransaction.of(transaction), id, context);
	}

	public WfActivityIterator get_activities_in_state(SharkTransaction transaction, String state) {
		List<WfActivity> activities = new ArrayList<WfActivity>();
		for (Map<String, Object> row : Db.query(EngineTransaction.of(transaction),
				"select id from activities where processid=? and state=? order by oid", id, Engine.code(state))) {
			activities.add(new WfActivity(id, (String) row.get("id")));
		}
		return new WfActivityIterator(activities);
	}
}

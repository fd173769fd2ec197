/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.enhydra.shark;

import com.talrarex.standin.Db;
import com.talrarex.standin.Engine;
import com.talrarex.struts.form.VariableListForm;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform's work on an activity for a user, connected to the engine as the administrator: saving its form
 * and accepting (completing) it.
 */
public class WfActivityManager {

	private final VariableListForm[] variables;
	private final String activityId;
	private final String processId;
	private final String userName;
	private final String action;
	private boolean ignoreOwnership;

	public WfActivityManager(String activityId, String processId, String adminUserName, String adminPassword,
			String userName, String acceptButtonActionName) {
		this(null, activityId, processId, adminUserName, adminPassword, userName, acceptButtonActionName);
	}

	public WfActivityManager(VariableListForm[] variables, String activityId, String processId, String adminUserName,
			String adminPassword, String userName, Object request, Object response) {
		this(variables, activityId, processId, adminUserName, adminPassword, userName, null);
	}

	private WfActivityManager(VariableListForm[] variables, String activityId, String processId, String adminUserName,
			String adminPassword, String userName, String action) {
		Engine.authenticate(adminUserName, adminPassword);
		this.variables = variables;
		this.activityId = activityId;
		this.processId = processId;
		this.userName = userName;
		this.action = action;
	}

	public void setIgnoreOwnership(boolean ignoreOwnership) {
		this.ignoreOwnership = ignoreOwnership;
	}

	/** Saves the form's variables into the context of the open activity */
	public void saveActivity() {
		checkOpenAndOwned();
		HashMap<String, Object> context = new HashMap<String, Object>();
		for (VariableListForm variable : variables) {
			context.put(variable.getId(), variable.getValue());
		}
		Engine.setProcessContext(null, processId, context);
	}

	/** Completes the activity with the action: it keeps its context, its assignments end */
	public void acceptActivity() {
		checkOpenAndOwned();
		Db.update(null, "insert into activityvariables select ?, id, value from processvariables where processid=?"
				+ " on conflict (activityid, id) do update set value=excluded.value", activityId, processId);
		Db.update(null, "update activities set state=?, performer=?, action=? where id=?", Engine.code("closed.completed"),
				userName, action, activityId);
		Db.update(null, "delete from assignmentstable where activityid=?", activityId);
	}

	private void checkOpenAndOwned() {
		Map<String, Object> activity = Db.row(null, "select state from activities where id=? and processid=?", activityId, processId);
		if (activity == null || ((Number) activity.get("state")).longValue() >= Engine.CLOSED) {
			throw new IllegalStateException("Zadanie " + activityId + " procesu " + processId + " nie jest otwarte");
		}
		if (!ignoreOwnership && Db.value(null, "select objectid from assignmentstable where activityid=? and resourceid=?",
				activityId, userName) == null) {
			throw new IllegalStateException("Użytkownik " + userName + " nie jest przypisany do zadania " + activityId);
		}
	}
}

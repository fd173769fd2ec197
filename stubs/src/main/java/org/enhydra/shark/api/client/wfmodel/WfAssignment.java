/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.api.client.wfmodel;

import com.talrarex.standin.Db;

/** The assignment of a user (resource) to an activity (a row of assignmentstable) */
public class WfAssignment {

	private final String processId;
	private final String activityId;
	private final String resourceId;

	public WfAssignment(String processId, String activityId, String resourceId) {
		this.processId = processId;
		this.activityId = activityId;
		this.resourceId = resourceId;
	}

	String getResourceId() {
		return resourceId;
	}

	public WfActivity activity() {
		return new WfActivity(processId, activityId);
	}

	/** Whether the activity was accepted (its accepted time is set) */
	public boolean get_accepted_status() {
		return Db.value(null, "select accepted from activities where id=?", activityId) != null;
	}

	boolean exists() {
		return Db.value(null, "select objectid from assignmentstable where activityid=? and activityprocessid=? and resourceid=?",
				activityId, processId, resourceId) != null;
	}
}

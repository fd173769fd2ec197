/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.api.client.wfmodel;

/** A user as the engine's resource */
public class WfResource {

	private final String userName;

	public WfResource(String userName) {
		this.userName = userName;
	}

	/** Whether the assignment is on this user's work list */
	public boolean is_member_of_work_items(WfAssignment assignment) {
		return userName.equals(assignment.getResourceId()) && assignment.exists();
	}
}

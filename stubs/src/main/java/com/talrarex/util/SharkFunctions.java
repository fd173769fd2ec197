/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util;

import com.talrarex.standin.Db;
import com.talrarex.standin.Engine;
import com.talrarex.standin.EngineTransaction;

import java.util.HashMap;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;

/** The platform's helpers over the engine */
public class SharkFunctions {

	public static PackageManager getPackageManager() {
		return new PackageManager();
	}

	public static void ClearSharkTransaction(SharkTransaction transaction) {
		transaction.release();
	}

	public static WfProcess getWfProcess(String processId) {
		return getWfProcess(null, processId);
	}

	/** @return the process or null */
	public static WfProcess getWfProcess(SharkTransaction transaction, String processId) {
		Object id = Db.value(EngineTransaction.of(transaction), "select id from processes where id=?", processId);
		return id == null ? null : new WfProcess(processId);
	}

	public static WfProcess GetWfProcess(SharkTransaction transaction, ExecutionAdministration ea, String processId) {
		return getWfProcess(transaction, processId);
	}

	/** @return the activity of the process or null */
	public static WfActivity GetWfActivity(SharkTransaction transaction, ExecutionAdministration ea, String processId,
			String activityId) {
		Object id = Db.value(EngineTransaction.of(transaction), "select id from activities where processid=? and id=?",
				processId, activityId);
		return id == null ? null : new WfActivity(processId, activityId);
	}

	/** @return the user's assignment to the activity or null */
	public static WfAssignment GetWfAssignment(ExecutionAdministration ea, String processId, String activityId, String userName) {
		Object id = Db.value(null, "select objectid from assignmentstable where activityprocessid=? and activityid=? and resourceid=?",
				processId, activityId, userName);
		return id == null ? null : new WfAssignment(processId, activityId, userName);
	}

	public static String getProcessDefId(SharkTransaction transaction, String processId) {
		return Engine.definitionId(EngineTransaction.of(transaction), processId);
	}

	public static Map<String, Object> GetProcessContext(WfProcess process) {
		return process.process_context(null);
	}

	public static void SetProcessContext(SharkTransaction transaction, WfProcess process, HashMap<String, Object> context) {
		process.set_process_context(transaction, context);
	}

	public static Map<String, Object> getActivityContext(String processId, String activityId) {
		return Engine.activityContext(null, activityId);
	}

	public static Map GetActivityContext(WfActivity activity) {
		return activity.process_context(null);
	}

	public static void setActivityContext(String processId, String activityId, Map<String, Object> context) {
		Engine.setProcessContext(null, processId, context);
	}
}

/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.xpdl.elements;

import com.talrarex.standin.Db;

/** The process definitions of a package */
public class WorkflowProcesses {

	private final String packageId;

	public WorkflowProcesses(String packageId) {
		this.packageId = packageId;
	}

	public WorkflowProcess getWorkflowProcess(String processDefinitionId) {
		Object found = Db.value(null, "select processdefinitionid from processdefinitions where packageid=? and processdefinitionid=?",
				packageId, processDefinitionId);
		return found == null ? null : new WorkflowProcess(processDefinitionId);
	}
}

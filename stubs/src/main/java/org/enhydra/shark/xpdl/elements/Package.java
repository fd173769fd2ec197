/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.xpdl.elements;

/** An XPDL package: the process definitions of table processdefinitions with its packageid */
public class Package {

	private final String id;

	public Package(String id) {
		this.id = id;
	}

	public WorkflowProcess getWorkflowProcess(String processDefinitionId) {
		return getWorkflowProcesses().getWorkflowProcess(processDefinitionId);
	}

	public WorkflowProcesses getWorkflowProcesses() {
		return new WorkflowProcesses(id);
	}
}

/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.xpdl.elements;

import com.talrarex.standin.Db;

/** An XPDL package: the process definitions of table processdefinitions with its packageid */
public class Package {

	private final String id;

	public Package(String id) {
		this.id = id;
	}

	public WorkflowProcess getWorkflowProcess(String processDefinitionId) {
		Object name = Db.value(null, "select name from processdefinitions where packageid=? and processdefinitionid=?",
				id, processDefinitionId);
		return name == null ? null : new WorkflowProcess(processDefinitionId, (String) name);
	}
}

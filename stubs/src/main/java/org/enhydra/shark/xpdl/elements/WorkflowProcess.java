/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.xpdl.elements;

import com.talrarex.standin.Db;

/** An XPDL process definition; its data fields are rows of xpdl_datafields, its activities of xpdl_activities */
public class WorkflowProcess {

	private final String id;

	public WorkflowProcess(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** @return the XPDL basic type of the data field (STRING, INTEGER, FLOAT, DATETIME, BOOLEAN) or null */
	public String getDataFieldType(String dataFieldId) {
		return (String) Db.value(null, "select type from xpdl_datafields where processdefinitionid=? and id=?", id,
				dataFieldId);
	}

	public Activities getActivities() {
		return new Activities(id);
	}
}

/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.xpdl.elements;

import com.talrarex.standin.Db;

/** An XPDL process definition; its data fields are rows of xpdl_datafields */
public class WorkflowProcess {

	private final String id;
	private final String name;

	public WorkflowProcess(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** @return the XPDL basic type of the data field (STRING, INTEGER, FLOAT, DATETIME, BOOLEAN) or null */
	public String getDataFieldType(String dataFieldId) {
		return (String) Db.value(null, "select type from xpdl_datafields where processdefinitionid=? and id=?", id,
				dataFieldId);
	}
}

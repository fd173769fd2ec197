/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util;

import com.talrarex.standin.Db;
import com.talrarex.standin.Engine;

import org.enhydra.shark.xpdl.elements.Package;

/** The XPDL packages of the process definitions in table processdefinitions */
public class PackageManager {

	public Package getPackageByProcessDefinitionId(String processDefinitionId) {
		String packageId = (String) Db.value(null, "select packageid from processdefinitions where processdefinitionid=?",
				processDefinitionId);
		return packageId == null ? null : new Package(packageId);
	}

	/** The package of a process instance, or of the process definition with this id */
	public Package getPackageByProcessId(String processId) {
		String definitionId = Engine.definitionId(null, processId);
		return getPackageByProcessDefinitionId(definitionId != null ? definitionId : processId);
	}
}

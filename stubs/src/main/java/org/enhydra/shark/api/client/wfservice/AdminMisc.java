/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.api.client.wfservice;

import com.talrarex.standin.Db;

import org.enhydra.shark.api.client.wfbase.BaseException;

public class AdminMisc {

	public String getProcessDefinitionId(String processId) throws BaseException {
		String id = (String) Db.value(null, "select pd.processdefinitionid from processes p"
				+ " join processdefinitions pd on p.processdefinition=pd.oid where p.id=?", processId);
		if (id == null) {
			throw new BaseException("Process " + processId + " does not exist");
		}
		return id;
	}
}

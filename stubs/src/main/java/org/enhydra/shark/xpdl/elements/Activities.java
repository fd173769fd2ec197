/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.xpdl.elements;

import com.talrarex.standin.Db;

import java.util.List;
import java.util.Map;

/** The activities of a process definition */
public class Activities {

	private final List<Map<String, Object>> rows;

	public Activities(String processDefinitionId) {
		rows = Db.query(null, "select id, name from xpdl_activities where processdefinitionid=? order by id", processDefinitionId);
	}

	public int size() {
		return rows.size();
	}

	public Object get(int index) {
		return new Activity((String) rows.get(index).get("id"), (String) rows.get(index).get("name"));
	}
}

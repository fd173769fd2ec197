/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util;

import com.talrarex.standin.Db;

/** Rights of users (pm_rights) */
public class Authorization {

	/** @return 1 when the user has the right, 0 when one of the user's groups has it, -1 otherwise */
	public static int CheckRight(String right, String userName, boolean log) {
		if (Db.value(null, "select name from pm_rights where name=? and userid=?", right, userName) != null) {
			return 1;
		}
		return Db.value(null, "select r.name from pm_rights r join grouptable g on g.groupid=r.groupid"
				+ " join usergrouptable ug on ug.groupid=g.oid join usertable u on u.oid=ug.userid where r.name=? and u.userid=?",
				right, userName) != null ? 0 : -1;
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util;

import com.talrarex.standin.Db;

import java.util.ArrayList;
import java.util.Map;

/** Users in the organisation structure */
public class UsersManagement {

	/**
	 * The superiors of the user: for each of the user's positions the holder of its higher position, or, when it has
	 * none, the holder of the director position of its unit (when that is not the user)
	 */
	public static ArrayList<String> getUserSuperior(String userName) {
		ArrayList<String> superiors = new ArrayList<String>();
		for (Map<String, Object> row : Db.query(null, "select coalesce(hu.userid, du.userid) as superior from pm_userposition up"
				+ " join pm_positions p on cast(p.id as varchar)=up.positionid"
				+ " left join pm_positions hp on cast(hp.id as varchar)=p.higherpositionid left join usertable hu on hu.oid=hp.userid"
				+ " left join pm_organizationalunits o on cast(o.id as varchar)=p.organizationalunitid"
				+ " left join pm_positions dp on cast(dp.id as varchar)=o.directorpositionid left join usertable du on du.oid=dp.userid"
				+ " where up.userid=?", userName)) {
			String superior = (String) row.get("superior");
			if (superior != null && !superior.equals(userName) && !superiors.contains(superior)) {
				superiors.add(superior);
			}
		}
		return superiors;
	}
}

/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.api.client.wfservice;

import com.talrarex.standin.Db;

import java.util.Map;

/** The engine's users (usertable) */
public class UserGroupAdministration {

	public boolean doesUserExist(String userName) {
		return Db.value(null, "select userid from usertable where userid=?", userName) != null;
	}

	/** The user's e-mail address, or null */
	public String getUserEMailAddress(String userName) {
		return (String) Db.value(null, "select email from usertable where userid=?", userName);
	}

	/** First name and last name of the user, or null */
	public String getUserRealName(String userName) {
		Map<String, Object> user = Db.row(null, "select firstname, lastname from usertable where userid=?", userName);
		return user == null ? null : (user.get("firstname") + " " + user.get("lastname")).trim();
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.administration.user;

import com.talrarex.standin.Db;
import com.talrarex.standin.Orm;
import com.valdador.pwfl.administration.user.exception.GroupAlreadyExistException;
import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;

import java.util.List;

import org.springframework.stereotype.Service;

/** Users and groups of the platform */
@Service
public class UserService {

	public User getUser(String userName) {
		return Orm.byProperty(User.class, "userName", userName);
	}

	public UserGroup getGroup(String name) {
		return Orm.byProperty(UserGroup.class, "name", name);
	}

	/** Creates the user as a member of the group */
	public void createUser(User user, String groupName) {
		Orm.save(user);
		addUserToGroups(user.getUserName(), java.util.Collections.singletonList(groupName));
	}

	public void updateUser(User user) {
		Orm.update(user);
	}

	/** Removes the user with its memberships and positions */
	public void deleteUser(String userName) {
		Db.update(null, "delete from pm_userposition where userid=?", userName);
		Db.update(null, "delete from usertable where userid=?", userName);
	}

	public boolean isActive(String userName) {
		return Boolean.TRUE.equals(Db.value(null, "select active from usertable where userid=?", userName));
	}

	public void activateUser(String userName) {
		Db.update(null, "update usertable set active=true where userid=?", userName);
	}

	public void deactivateUser(String userName) {
		Db.update(null, "update usertable set active=false where userid=?", userName);
	}

	public void changeUserPassword(String userName, String password) {
		Db.update(null, "update usertable set passwd=? where userid=?", password, userName);
	}

	public void addUserToGroups(String userName, List<String> groupNames) {
		for (String group : groupNames) {
			Db.update(null, "insert into usergrouptable select u.oid, g.oid from usertable u, grouptable g"
					+ " where u.userid=? and g.groupid=? on conflict do nothing", userName, group);
		}
	}

	public void removeUserFromGroups(String userName, List<String> groupNames) {
		for (String group : groupNames) {
			Db.update(null, "delete from usergrouptable where userid=(select oid from usertable where userid=?)"
					+ " and groupid=(select oid from grouptable where groupid=?)", userName, group);
		}
	}

	public void createGroup(UserGroup group) throws GroupAlreadyExistException {
		if (getGroup(group.getName()) != null) {
			throw new GroupAlreadyExistException(group.getName());
		}
		Orm.save(group);
	}

	public void updateGroup(UserGroup group) throws GroupNotFoundException {
		UserGroup existing = getGroup(group.getName());
		if (existing == null) {
			throw new GroupNotFoundException(group.getName());
		}
		existing.setDescription(group.getDescription());
		Orm.update(existing);
	}

	public void deleteGroup(String name) throws GroupNotFoundException {
		if (Db.update(null, "delete from grouptable where groupid=?", name) == 0) {
			throw new GroupNotFoundException(name);
		}
	}
}

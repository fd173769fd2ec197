/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.administration.user;

import com.talrarex.standin.Db;
import com.talrarex.standin.Orm;
import com.valdador.pwfl.administration.structure.Position;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

@Component
public class UserFinder {

	/** Users matching the criteria, from row firstResult, at most maxResults (nulls: all) */
	public List<User> findByCriteria(DetachedCriteria criteria, Integer firstResult, Integer maxResults, boolean cacheable) {
		List<User> users = Orm.list(criteria);
		int from = firstResult == null ? 0 : Math.min(firstResult, users.size());
		int to = maxResults == null ? users.size() : Math.min(from + maxResults, users.size());
		return users.subList(from, to);
	}

	/** The user with the association ("positions" or "groups") filled */
	public User findByUserName(String userName, String initialize) {
		User user = Orm.byProperty(User.class, "userName", userName);
		if (user != null && "positions".equals(initialize)) {
			List<Long> ids = new ArrayList<Long>();
			for (Map<String, Object> row : Db.query(null, "select positionid from pm_userposition where userid=?", userName)) {
				ids.add(Long.valueOf((String) row.get("positionid")));
			}
			user.setPositions(ids.isEmpty() ? new ArrayList<Position>()
					: Orm.<Position>list(DetachedCriteria.forClass(Position.class).add(Restrictions.in("id", ids))));
		} else if (user != null && "groups".equals(initialize)) {
			user.setGroups(Orm.<UserGroup>list(DetachedCriteria.forClass(UserGroup.class).add(Restrictions.sqlRestriction(
					"{alias}.oid in (select ug.groupid from usergrouptable ug join usertable u on u.oid=ug.userid where u.userid=?)",
					userName, org.hibernate.type.StandardBasicTypes.STRING))));
		}
		return user;
	}
}

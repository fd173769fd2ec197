/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.administration.user;

import com.talrarex.standin.Orm;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.springframework.stereotype.Component;

@Component
public class UserGroupFinder {

	public List<UserGroup> findByCriteria(DetachedCriteria criteria) {
		return Orm.list(criteria);
	}
}

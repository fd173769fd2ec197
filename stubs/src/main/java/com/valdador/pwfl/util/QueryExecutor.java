/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.util;

import com.talrarex.standin.Orm;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.springframework.stereotype.Component;

/** Runs Hibernate criteria and updates on the host's entities */
@Component
public class QueryExecutor {

	public <T> List<T> findByCriteria(DetachedCriteria criteria) {
		return Orm.list(criteria);
	}

	public void update(Object entity) {
		Orm.update(entity);
	}
}

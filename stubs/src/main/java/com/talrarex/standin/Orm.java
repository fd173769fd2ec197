/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.standin;

import com.talrarex.database.hibernate.HibernateUtil;

import java.util.List;
import java.util.function.Function;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Hibernate work of the stand-in's services, each call in a session and transaction of its own.
 */
public class Orm {

	public static <T> T inTransaction(Function<Session, T> work) {
		Session session = HibernateUtil.getSessionFactory().openSession();
		Transaction tx = session.beginTransaction();
		try {
			T result = work.apply(session);
			tx.commit();
			return result;
		} catch (RuntimeException e) {
			tx.rollback();
			throw e;
		} finally {
			session.close();
		}
	}

	/** The entities matching the criteria, in the order they were created (by id) */
	@SuppressWarnings("unchecked")
	public static <T> List<T> list(DetachedCriteria criteria) {
		return inTransaction(s -> (List<T>) criteria.addOrder(Order.asc("id")).getExecutableCriteria(s).list());
	}

	/** The entity whose property has the value, or null (also for a null value) */
	@SuppressWarnings("unchecked")
	public static <T> T byProperty(Class<T> type, String property, Object value) {
		if (value == null) {
			return null;
		}
		List<T> found = list(DetachedCriteria.forClass(type).add(Restrictions.eq(property, value)));
		return found.isEmpty() ? null : found.get(0);
	}

	public static void save(Object entity) {
		inTransaction(s -> s.save(entity));
	}

	public static void update(Object entity) {
		inTransaction(s -> {
			s.update(entity);
			return null;
		});
	}
}

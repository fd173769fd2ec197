/*
 * Runs a native SQL select in a short-lived session and returns each row as a map from column
 * alias to value.
 */
package com.valdador.cuf.hibernate;

import com.valdador.cuf.sql.query.SelectQuery;

import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.type.Type;

/**
 * Wykonuje zapytania SQL w bazie danej fabryki sesji.
 */
public class HibernateQueryExecutor {

	private SessionFactory sessionFactory;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/** @return wiersze wyniku: kolumna -> wartosc */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(SelectQuery select) {
		// A new session is opened on every call, so setSessionFactory must have been called first;
		// the session is closed in finally even when the query fails.
		Session session = sessionFactory.openSession();
		try {
			SQLQuery query = session.createSQLQuery(select.getQuery());
			// Declaring scalars fixes each column's Hibernate type instead of leaving it to the
			// JDBC metadata.
			for (Map.Entry<String, Type> scalar : select.getScalars().entrySet()) {
				query.addScalar(scalar.getKey(), scalar.getValue());
			}
			query.setResultTransformer(CriteriaSpecification.ALIAS_TO_ENTITY_MAP);
			// list() loads all rows before the session closes, so the returned maps stay usable
			// afterwards.
			return query.list();
		} finally {
			session.close();
		}
	}
}

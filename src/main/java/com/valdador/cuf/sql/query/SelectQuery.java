/*
 * Holds a SQL string with its result columns and their Hibernate types, in the order added.
 */
package com.valdador.cuf.sql.query;

import java.util.LinkedHashMap;
import java.util.Map;

import org.hibernate.type.Type;

/**
 * Zapytanie SQL wraz z kolumnami wyniku i ich typami.
 */
public class SelectQuery {

	private String query;
	/**
	 * Adding a column again replaces its type but keeps its first place.
	 */
	private final Map<String, Type> scalars = new LinkedHashMap<String, Type>();

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public Map<String, Type> getScalars() {
		return scalars;
	}

	public void addScalar(String column, Type type) {
		scalars.put(column, type);
	}
}

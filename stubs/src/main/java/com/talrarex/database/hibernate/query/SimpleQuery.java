/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database.hibernate.query;

import com.talrarex.standin.Orm;

import java.util.List;
import java.util.Map;

import org.hibernate.query.NativeQuery;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.hibernate.type.Type;

/** An SQL query of the host's database whose rows are maps of the given columns (alias -> type) */
public class SimpleQuery {

	private final String sql;
	private final Map<String, Type> scalars;

	public SimpleQuery(String sql, Map<String, Type> scalars) {
		this.sql = sql;
		this.scalars = scalars;
	}

	/** The rows from firstResult, at most maxResults of them (0: all) */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public List<Map<String, Object>> list(int firstResult, int maxResults) {
		return Orm.inTransaction(s -> {
			NativeQuery<?> query = s.createNativeQuery(sql);
			for (Map.Entry<String, Type> scalar : scalars.entrySet()) {
				query.addScalar(scalar.getKey(), scalar.getValue());
			}
			query.setFirstResult(firstResult);
			if (maxResults > 0) {
				query.setMaxResults(maxResults);
			}
			query.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
			return (List<Map<String, Object>>) query.list();
		});
	}
}

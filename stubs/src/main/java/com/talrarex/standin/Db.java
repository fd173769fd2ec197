/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * JDBC access to the host's state in PostgreSQL. A null connection means: a connection of its own, committed at once.
 */
public class Db {

	private static PGSimpleDataSource dataSource;

	public static synchronized DataSource dataSource() {
		if (dataSource == null) {
			PGSimpleDataSource ds = new PGSimpleDataSource();
			ds.setServerNames(new String[] { Settings.get("db.host") });
			ds.setPortNumbers(new int[] { Integer.parseInt(Settings.get("db.port")) });
			ds.setDatabaseName(Settings.get("db.name"));
			ds.setUser(Settings.get("db.user"));
			ds.setPassword(Settings.get("db.password"));
			dataSource = ds;
		}
		return dataSource;
	}

	public static String url() {
		return "jdbc:postgresql://" + Settings.get("db.host") + ":" + Settings.get("db.port") + "/" + Settings.get("db.name");
	}

	public static Connection connect() {
		try {
			return dataSource().getConnection();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public static List<Map<String, Object>> query(Connection c, String sql, Object... params) {
		return run(c, sql, params, true);
	}

	public static Map<String, Object> row(Connection c, String sql, Object... params) {
		List<Map<String, Object>> rows = query(c, sql, params);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** First column of the first row, or null */
	public static Object value(Connection c, String sql, Object... params) {
		Map<String, Object> row = row(c, sql, params);
		return row == null ? null : row.values().iterator().next();
	}

	public static int update(Connection c, String sql, Object... params) {
		return (Integer) run(c, sql, params, false).get(0).get("count");
	}

	public static long nextId(Connection c) {
		return ((Number) value(c, "select nextval('host_oid_seq')")).longValue();
	}

	private static List<Map<String, Object>> run(Connection c, String sql, Object[] params, boolean select) {
		Connection con = c != null ? c : connect();
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				Object p = params[i];
				ps.setObject(i + 1, p instanceof java.util.Date && !(p instanceof java.sql.Timestamp)
						? new java.sql.Timestamp(((java.util.Date) p).getTime()) : p);
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			if (!select) {
				Map<String, Object> count = new LinkedHashMap<String, Object>();
				count.put("count", ps.executeUpdate());
				rows.add(count);
				return rows;
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						row.put(md.getColumnLabel(i), rs.getObject(i));
					}
					rows.add(row);
				}
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
		} finally {
			if (c == null) {
				try {
					con.close();
				} catch (SQLException e) {
					// nothing more to do
				}
			}
		}
	}
}

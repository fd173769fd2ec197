/*
 * Turns connection settings into the Hibernate dialect, JDBC driver class and JDBC URL for the
 * chosen database vendor. The vendor is fixed once in the constructor from its enum name. Each
 * getter then switches on it, with PostgreSQL values as the fallback for any vendor other than SQL
 * Server and Oracle.
 */
package com.valdador.cuf.database.config;

import com.talrarex.database.DatabaseVendor;

/**
 * Polaczenie z baza danych: rodzaj bazy (nazwa dostawcy jak w platformie), host, port, baza, uzytkownik i haslo.
 */
public class DatabaseConfig {

	private final DatabaseVendor vendor;
	private final String host;
	private final String port;
	private final String dbName;
	private final String userName;
	private final String password;

	public DatabaseConfig(String dbType, String host, String port, String dbName, String userName, String password) {
		try {
			// valueOf needs the exact, case-sensitive enum constant name; an unknown name is
			// rethrown with a readable message, and the original exception is not attached.
			this.vendor = DatabaseVendor.valueOf(dbType);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Nie obsługiwany typ bazy danych: " + dbType);
		}
		this.host = host;
		this.port = port;
		this.dbName = dbName;
		this.userName = userName;
		this.password = password;
	}

	public String getDialect() {
		// Any vendor that is neither MicrosoftSQLServer nor Oracle falls into the default branch
		// and gets PostgreSQL settings.
		switch (vendor) {
		case MicrosoftSQLServer:
			return "org.hibernate.dialect.SQLServer2012Dialect";
		case Oracle:
			return "org.hibernate.dialect.Oracle12cDialect";
		default:
			return "org.hibernate.dialect.PostgreSQL95Dialect";
		}
	}

	public String getDriverClass() {
		switch (vendor) {
		case MicrosoftSQLServer:
			return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		case Oracle:
			return "oracle.jdbc.OracleDriver";
		default:
			return "org.postgresql.Driver";
		}
	}

	public String getUrl() {
		switch (vendor) {
		case MicrosoftSQLServer:
			return "jdbc:sqlserver://" + host + ":" + port + ";databaseName=" + dbName;
		case Oracle:
			return "jdbc:oracle:thin:@//" + host + ":" + port + "/" + dbName;
		default:
			return "jdbc:postgresql://" + host + ":" + port + "/" + dbName;
		}
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}

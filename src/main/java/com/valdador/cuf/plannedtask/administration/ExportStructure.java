/*
 * Builds a database connection config from the six given values, passing them in the same order to
 * the DatabaseConfig constructor.
 */
package com.valdador.cuf.plannedtask.administration;

import com.valdador.cuf.database.config.DatabaseConfig;

/**
 * Struktura organizacyjna w zewnetrznej bazie danych.
 */
public class ExportStructure {

	public static DatabaseConfig buildDBConfig(String dbType, String url, String port, String dbName, String userName,
			String password) {
		return new DatabaseConfig(dbType, url, port, dbName, userName, password);
	}
}

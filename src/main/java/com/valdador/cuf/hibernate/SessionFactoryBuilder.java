/*
 * Builds a Hibernate SessionFactory from a DatabaseConfig by setting only the connection settings
 * and dialect.
 */
package com.valdador.cuf.hibernate;

import com.valdador.cuf.database.config.DatabaseConfig;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Buduje SessionFactory Hibernate dla zewnetrznej bazy danych; zamyka ja wywolujacy.
 */
public class SessionFactoryBuilder {

	/**
	 * No mapped classes are added, so the factory suits native SQL only; the caller owns the
	 * factory and must close it.
	 */
	public static SessionFactory buildSessionFactory(DatabaseConfig config) {
		Configuration cfg = new Configuration();
		cfg.setProperty("hibernate.connection.driver_class", config.getDriverClass());
		cfg.setProperty("hibernate.connection.url", config.getUrl());
		cfg.setProperty("hibernate.connection.username", config.getUserName());
		cfg.setProperty("hibernate.connection.password", config.getPassword());
		cfg.setProperty("hibernate.dialect", config.getDialect());
		return cfg.buildSessionFactory();
	}
}

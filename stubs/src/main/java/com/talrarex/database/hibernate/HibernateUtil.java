/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database.hibernate;

import com.talrarex.database.DatabaseVendor;
import com.talrarex.standin.Db;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.WfFileVersion;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * The host's Hibernate SessionFactory over its PostgreSQL (current session bound to the thread).
 */
public class HibernateUtil {

	private static SessionFactory sessionFactory;

	public static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			Configuration cfg = new Configuration();
			cfg.getProperties().put("hibernate.connection.datasource", Db.dataSource());
			cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQL95Dialect");
			cfg.setProperty("hibernate.current_session_context_class", "thread");
			for (Class<?> entity : new Class<?>[] { User.class, UserGroup.class, OrganizationalUnit.class,
					Position.class, Role.class, DocumentClass.class, WfFile.class, WfFileVersion.class, Directory.class,
					Device.class }) {
				cfg.addAnnotatedClass(entity);
			}
			sessionFactory = cfg.buildSessionFactory();
		}
		return sessionFactory;
	}

	/** A new session; the caller closes it */
	public static Session getSession() {
		return getSessionFactory().openSession();
	}

	public static DatabaseVendor getDatabaseVendor() {
		return DatabaseVendor.PostgreSQL;
	}
}

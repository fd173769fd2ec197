/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database.dbspecific;

import org.enhydra.shark.Shark;

/** What differs between the databases of the platform */
public class NativeDatabase {

	public static NativeDatabaseImpl getImplementation() {
		return new NativeDatabaseImpl();
	}

	/** The column of the engine's object ids (property DatabaseManager.ObjectIdColumnName, by default oid) */
	public static String getSharkObjectIdColumnName() {
		String name = Shark.getInstance().getProperties().getProperty("DatabaseManager.ObjectIdColumnName", "oid");
		return name.replaceAll("[\"]", "").isEmpty() ? "oid" : name.replaceAll("[\"]", "");
	}
}

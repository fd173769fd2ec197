/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database;

/** Database vendors of the host */
public enum DatabaseVendor {
	MicrosoftSQLServer, PostgreSQL, Oracle
}

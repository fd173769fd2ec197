/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database.dbspecific;

/** SQL of the host's database (PostgreSQL) */
public class NativeDatabaseImpl {

	/** The expression compared without regard to case */
	public String getCaseInsensitiveComparisonQueryPart(String expression) {
		return "UPPER(" + expression + ")";
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.database;

import com.talrarex.standin.Db;

import javax.sql.DataSource;

/** The platform's data source */
public class DataSourceFactory {

	public static DataSource getDataSource() {
		return Db.dataSource();
	}
}

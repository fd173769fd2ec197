/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.standin;

import java.sql.Connection;
import java.sql.SQLException;

import org.enhydra.shark.api.SharkTransaction;

/** A transaction of the stand-in engine: a JDBC connection to the host's database */
public class EngineTransaction implements SharkTransaction {

	private final Connection connection;

	public EngineTransaction() {
		connection = Db.connect();
		try {
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The connection of the transaction, or null (a connection of its own) for no transaction */
	public static Connection of(SharkTransaction transaction) {
		return transaction == null ? null : ((EngineTransaction) transaction).connection;
	}

	@Override
	public void commit() {
		try {
			connection.commit();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void rollback() {
		try {
			connection.rollback();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void release() {
		try {
			connection.close();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.transaction.support;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.springframework.transaction.support.SimpleTransactionStatus;

/** Runs work in a new transaction of the engine: committed when it ends, rolled back when it fails */
public class SharkTransactionTemplate {

	public <T> T execute(SharkTransactionCallback<T> callback) {
		SharkTransaction transaction = Shark.getInstance().createTransaction();
		SimpleTransactionStatus status = new SimpleTransactionStatus(true);
		try {
			T result = callback.doInSharkTransaction(transaction, status);
			if (status.isRollbackOnly()) {
				transaction.rollback();
			} else {
				transaction.commit();
			}
			return result;
		} catch (RuntimeException e) {
			transaction.rollback();
			throw e;
		} catch (Exception e) {
			transaction.rollback();
			throw new IllegalStateException(e);
		} finally {
			transaction.release();
		}
	}
}

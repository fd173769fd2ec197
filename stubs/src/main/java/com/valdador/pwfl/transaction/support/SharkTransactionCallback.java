/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.transaction.support;

import org.enhydra.shark.api.SharkTransaction;
import org.springframework.transaction.TransactionStatus;

/** Work done in a transaction of the engine */
public interface SharkTransactionCallback<T> {

	T doInSharkTransaction(SharkTransaction transaction, TransactionStatus status) throws Exception;
}

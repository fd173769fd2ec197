/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.api;

/** A transaction of the engine */
public interface SharkTransaction {

	void commit();

	void rollback();

	void release();
}

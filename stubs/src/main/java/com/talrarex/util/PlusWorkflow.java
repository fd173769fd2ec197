/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util;

import org.enhydra.shark.Shark;

public class PlusWorkflow {

	/** Whether the engine was configured */
	public static boolean isSystemConfigured() {
		return Shark.isConfigured();
	}
}

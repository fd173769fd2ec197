/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util;

public class Tools {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}
}

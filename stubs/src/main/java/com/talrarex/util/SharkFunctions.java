/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util;

public class SharkFunctions {

	public static PackageManager getPackageManager() {
		return new PackageManager();
	}
}

/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark;

import com.talrarex.standin.Settings;

import java.util.Properties;

import org.enhydra.shark.api.client.wfservice.AdminInterface;

/**
 * The engine: its properties are the stand-in's settings; its state lives in the host's tables.
 */
public class Shark {

	private static final Shark instance = new Shark();

	public static Shark getInstance() {
		return instance;
	}

	public Properties getProperties() {
		return Settings.properties();
	}

	public AdminInterface getAdminInterface() {
		return new AdminInterface();
	}
}

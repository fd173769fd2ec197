/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark;

import com.talrarex.standin.EngineTransaction;
import com.talrarex.standin.Settings;

import java.util.Properties;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfservice.AdminInterface;
import org.enhydra.shark.api.client.wfservice.SharkConnection;

/**
 * The engine: its properties are the stand-in's settings; its state lives in the host's tables.
 * It keeps no caches and no process locks, so there is nothing to empty or unlock.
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

	public SharkConnection getSharkConnection() {
		return new SharkConnection();
	}

	public SharkTransaction createTransaction() {
		return new EngineTransaction();
	}

	public void emptyCaches(SharkTransaction transaction) {
	}

	public void unlockProcesses(SharkTransaction transaction) {
	}
}

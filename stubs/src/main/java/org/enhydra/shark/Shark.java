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
	private static boolean configured;

	public static Shark getInstance() {
		return instance;
	}

	/** Configures the engine: the properties of the configuration file (if any) join the settings */
	public static synchronized void configure(String configurationFile) {
		if (configurationFile != null && new java.io.File(configurationFile).isFile()) {
			try (java.io.InputStream is = new java.io.FileInputStream(configurationFile)) {
				Settings.properties().load(is);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		configured = true;
	}

	public static synchronized boolean isConfigured() {
		return configured;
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

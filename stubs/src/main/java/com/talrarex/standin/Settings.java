/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the stand-in host: host.properties from the classpath, each key overridable by a -D system property.
 */
public class Settings {

	private static Properties properties;

	public static synchronized Properties properties() {
		if (properties == null) {
			Properties p = new Properties();
			try (InputStream is = Settings.class.getResourceAsStream("/host.properties")) {
				p.load(is);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read host.properties", e);
			}
			for (String key : p.stringPropertyNames()) {
				String value = System.getProperty(key);
				if (value != null) {
					p.setProperty(key, value);
				}
			}
			properties = p;
		}
		return properties;
	}

	public static String get(String key) {
		return properties().getProperty(key);
	}
}

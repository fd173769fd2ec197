/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.i18n;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** The platform's messages, from host-messages.properties (UTF-8); an unknown key is its own message */
public class MessageHelper {

	private static Properties messages;

	public static synchronized String getMessage(String key) {
		if (messages == null) {
			messages = new Properties();
			try (InputStreamReader reader = new InputStreamReader(MessageHelper.class.getResourceAsStream("/host-messages.properties"),
					StandardCharsets.UTF_8)) {
				messages.load(reader);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return messages.getProperty(key, key);
	}
}

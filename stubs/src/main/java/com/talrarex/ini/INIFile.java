/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.ini;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** An INI file: [section] lines followed by key=value lines */
public class INIFile {

	private final Map<String, String> values = new HashMap<String, String>();

	public INIFile(String path) {
		try {
			String section = "";
			for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1).trim();
				} else if (line.contains("=") && !line.startsWith(";")) {
					values.put(section + "/" + line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
				}
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The value of the key in the section, or null */
	public String getStringProperty(String section, String key) {
		return values.get(section + "/" + key);
	}
}

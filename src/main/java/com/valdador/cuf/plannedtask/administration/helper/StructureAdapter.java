/*
 * Converts raw source rows, keyed by source column name, into rows keyed by structure keys with
 * trimmed text values, then normalises each row's user name.
 */
package com.valdador.cuf.plannedtask.administration.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Zamienia wiersze zrodla (nazwa kolumny -> wartosc) na wiersze kluczy struktury z wartosciami tekstowymi.
 */
@Component
public class StructureAdapter {

	public List<Map<String, String>> convertImportingStructure(List<Map<String, Object>> rawData, StructureMappings mappings) {
		List<Map<String, String>> converted = new ArrayList<Map<String, String>>();
		for (Map<String, Object> raw : rawData) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (Map.Entry<String, String> column : mappings.getColumnMappings().entrySet()) {
				Object value = raw.get(column.getKey());
				// Each output row holds the mapped keys in mapping order; missing or blank values
				// become null, e.g. "  Jan " gives "Jan" and "  " gives null.
				row.put(column.getValue(), value == null ? null : StringUtils.trimToNull(String.valueOf(value)));
			}
			row.put("userName", prepareUserName(row.get("userName")));
			converted.add(row);
		}
		return converted;
	}

	// For domain users ("domain/user") only the user part is lower-cased
	private String prepareUserName(String userName) {
		if (userName == null) {
			return null;
		}
		String[] splitted = userName.split("/");
		// A name that does not split into exactly two parts is lower-cased whole, e.g. "a/b/C"
		// gives "a/b/c".
		if (splitted.length == 2) {
			return splitted[0] + "/" + splitted[1].toLowerCase();
		}
		return userName.toLowerCase();
	}
}

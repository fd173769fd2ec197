package com.valdador.cuf.plannedtask.administration.helper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Kolumny zrodla struktury (arkusza lub tabeli), w kolejnosci kluczy {@link #KEYS}.
 */
public interface StructureMappings {

	/** Klucze wartosci wiersza po konwersji */
	String[] KEYS = { "userName", "firstName", "lastName", "password", "email", "number", "groups", "positionSymbol",
			"positionName", "higherPosition", "roles", "orgUnitSymbol", "orgUnitName", "higherOrgUnit", "directorPosition" };

	String[] getColumnNames();

	/** @return nazwa kolumny -> klucz wartosci */
	default Map<String, String> getColumnMappings() {
		Map<String, String> mappings = new LinkedHashMap<String, String>();
		for (int i = 0; i < KEYS.length; i++) {
			mappings.put(getColumnNames()[i], KEYS[i]);
		}
		return mappings;
	}
}

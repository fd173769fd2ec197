/*
 * Immutable map from the position sheet's five column headers to field keys: name, symbol, parent
 * position, unit and roles. One static instance is shared; the map iterates in insertion order and
 * its builder fails on a repeated header.
 */
package com.valdador.cuf.plannedtask.administration.structure.helper.internal;

import com.google.common.collect.ImmutableMap;
import com.valdador.cuf.plannedtask.administration.structure.helper.StructureMappings;

import java.util.Map;

/**
 * Kolumny arkusza "Stanowiska": naglowek -> klucz.
 */
public class PositionMappings implements StructureMappings {

	private static final PositionMappings instance = new PositionMappings();

	private final Map<String, String> reverseColumnMappings = ImmutableMap.<String, String>builder()
			.put("Nazwa", "name")
			.put("Symbol", "symbol")
			.put("Stanowisko nadrzędne", "higherPosition")
			.put("Jednostka organizacyjna", "orgUnit")
			.put("Role", "roles")
			.build();

	public static PositionMappings getInstance() {
		return instance;
	}

	@Override
	public Map<String, String> getReverseColumnMappings() {
		return reverseColumnMappings;
	}
}

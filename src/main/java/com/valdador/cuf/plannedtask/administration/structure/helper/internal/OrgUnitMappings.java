/*
 * Immutable map from the unit sheet's four column headers to field keys: name, symbol, parent unit
 * and director position. One static instance is shared; the map iterates in insertion order and
 * its builder fails on a repeated header.
 */
package com.valdador.cuf.plannedtask.administration.structure.helper.internal;

import com.google.common.collect.ImmutableMap;
import com.valdador.cuf.plannedtask.administration.structure.helper.StructureMappings;

import java.util.Map;

/**
 * Kolumny arkusza "Jednostki organizacyjne": naglowek -> klucz.
 */
public class OrgUnitMappings implements StructureMappings {

	private static final OrgUnitMappings instance = new OrgUnitMappings();

	private final Map<String, String> reverseColumnMappings = ImmutableMap.<String, String>builder()
			.put("Nazwa", "name")
			.put("Symbol", "symbol")
			.put("Jednostka nadrzędna", "higherOrgUnit")
			.put("Stanowisko kierownika", "directorPosition")
			.build();

	public static OrgUnitMappings getInstance() {
		return instance;
	}

	@Override
	public Map<String, String> getReverseColumnMappings() {
		return reverseColumnMappings;
	}
}

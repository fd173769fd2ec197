/*
 * Immutable map from the group sheet's two column headers to field keys, shared through one static
 * instance. ImmutableMap iterates in insertion order, so headers come out as listed.
 */
package com.valdador.cuf.plannedtask.administration.structure.helper.internal;

import com.google.common.collect.ImmutableMap;
import com.valdador.cuf.plannedtask.administration.structure.helper.StructureMappings;

import java.util.Map;

/**
 * Kolumny arkusza "Grupy": naglowek -> klucz.
 */
public class GroupMappings implements StructureMappings {

	private static final GroupMappings instance = new GroupMappings();

	private final Map<String, String> reverseColumnMappings = ImmutableMap.<String, String>builder()
			.put("Nazwa", "name")
			.put("Opis", "description")
			.build();

	public static GroupMappings getInstance() {
		return instance;
	}

	@Override
	public Map<String, String> getReverseColumnMappings() {
		return reverseColumnMappings;
	}
}

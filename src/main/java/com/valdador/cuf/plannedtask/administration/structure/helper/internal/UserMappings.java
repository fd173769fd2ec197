/*
 * Immutable map from the user sheet's eight column headers to field keys, shared through one
 * static instance. All positions of a user sit in one column under the key positions, unlike the
 * flat import rows that carry one positionSymbol each; iteration follows insertion order.
 */
package com.valdador.cuf.plannedtask.administration.structure.helper.internal;

import com.google.common.collect.ImmutableMap;
import com.valdador.cuf.plannedtask.administration.structure.helper.StructureMappings;

import java.util.Map;

/**
 * Kolumny arkusza "Użytkownicy": naglowek -> klucz.
 */
public class UserMappings implements StructureMappings {

	private static final UserMappings instance = new UserMappings();

	private final Map<String, String> reverseColumnMappings = ImmutableMap.<String, String>builder()
			.put("Login", "userName")
			.put("Imię", "firstName")
			.put("Nazwisko", "lastName")
			.put("Hasło", "password")
			.put("Email", "email")
			.put("Numer", "number")
			.put("Grupy", "groups")
			.put("Stanowiska", "positions")
			.build();

	public static UserMappings getInstance() {
		return instance;
	}

	@Override
	public Map<String, String> getReverseColumnMappings() {
		return reverseColumnMappings;
	}
}

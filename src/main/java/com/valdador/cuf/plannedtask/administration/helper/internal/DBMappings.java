/*
 * Holds the import table's column names, one per structure key in key order, with defaults that
 * the setter may replace.
 */
package com.valdador.cuf.plannedtask.administration.helper.internal;

import com.valdador.cuf.plannedtask.administration.helper.StructureMappings;

/**
 * Kolumny tabeli importu struktury; domyslne nazwy mozna zastapic (w kolejnosci kluczy).
 */
public class DBMappings implements StructureMappings {

	private String[] columnNames = { "login", "imie", "nazwisko", "haslo", "email", "numer", "grupy", "symbol_stanowiska",
			"stanowisko", "stanowisko_nadrzedne", "role", "symbol_jednostki", "jednostka", "jednostka_nadrzedna",
			"kierownik_jednostki" };

	@Override
	public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		// Only the count is checked, so the names must follow KEYS order; a null array fails here
		// with NullPointerException.
		if (columnNames.length != KEYS.length) {
			throw new IllegalArgumentException("Wymagana liczba kolumn: " + KEYS.length + ", podano: " + columnNames.length);
		}
		this.columnNames = columnNames;
	}
}

/*
 * Supplies the fixed header texts of the structure import sheet, one per structure key in the same
 * order, so the default column mapping pairs each header with the key at its index.
 */
package com.valdador.cuf.plannedtask.administration.helper.internal;

import com.valdador.cuf.plannedtask.administration.helper.StructureMappings;

import org.springframework.stereotype.Component;

/**
 * Naglowki kolumn arkusza importu struktury.
 */
@Component
public class ExcelMappings implements StructureMappings {

	private static final String[] COLUMN_NAMES = { "Login", "Imię", "Nazwisko", "Hasło", "Email", "Numer", "Grupy",
			"Symbol stanowiska", "Stanowisko", "Stanowisko nadrzędne", "Role", "Symbol jednostki",
			"Jednostka organizacyjna", "Jednostka nadrzędna", "Stanowisko kierownika jednostki" };

	@Override
	public String[] getColumnNames() {
		return COLUMN_NAMES;
	}
}

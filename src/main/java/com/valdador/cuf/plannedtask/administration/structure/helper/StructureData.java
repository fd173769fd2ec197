/*
 * Picks the rows of one named sheet out of the sheets read from an import file. Each getter asks
 * for a fixed sheet title, and a title with no matching sheet gives a new empty list, never null.
 */
package com.valdador.cuf.plannedtask.administration.structure.helper;

import com.valdador.cuf.io.office.model.CellValue;
import com.valdador.cuf.io.office.model.SheetDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Struktura organizacyjna odczytana z arkuszy pliku importu.
 */
public class StructureData {

	private final List<SheetDefinition> sheets;

	public StructureData(List<SheetDefinition> sheets) {
		this.sheets = sheets;
	}

	public List<Map<String, CellValue<String>>> getUsers() {
		return getRows("Użytkownicy");
	}

	public List<Map<String, CellValue<String>>> getGroups() {
		return getRows("Grupy");
	}

	public List<Map<String, CellValue<String>>> getPositions() {
		return getRows("Stanowiska");
	}

	public List<Map<String, CellValue<String>>> getOrgUnits() {
		return getRows("Jednostki organizacyjne");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<Map<String, CellValue<String>>> getRows(String sheetName) {
		for (SheetDefinition sheet : sheets) {
			// Titles are compared exactly, with case and Polish letters, and the first sheet with
			// that title wins.
			if (sheet.getName().equals(sheetName)) {
				// The raw cast only relabels the generic type, so nothing checks that every cell
				// really holds a String.
				return (List) sheet.getRows();
			}
		}
		return new ArrayList<Map<String, CellValue<String>>>();
	}
}

package com.valdador.cuf.io.office.model;

import java.util.List;
import java.util.Map;

/**
 * Dane odczytane z arkusza: wiersze (klucz kolumny -> wartosc komorki), nazwa arkusza i naglowki.
 */
public class SheetDefinition {

	private final List<Map<String, CellValue<?>>> rows;
	private final String name;
	private final String[] headers;

	public SheetDefinition(List<Map<String, CellValue<?>>> rows, String name, String[] headers) {
		this.rows = rows;
		this.name = name;
		this.headers = headers;
	}

	public List<Map<String, CellValue<?>>> getRows() {
		return rows;
	}

	public String getName() {
		return name;
	}

	public String[] getHeaders() {
		return headers;
	}
}

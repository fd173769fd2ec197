package com.valdador.cuf.io.office.model;

import com.valdador.cuf.io.office.model.reader.ValueReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Definicja importu arkusza: nazwa arkusza, mapowanie naglowek kolumny -> klucz
 * (brak mapowania - kluczem jest naglowek) oraz czytniki wartosci dla naglowkow.
 */
public class ImportSheetDefinition {

	private final String name;
	private final Map<String, String> mappings;
	private Map<String, ValueReader> valueReaders = new HashMap<String, ValueReader>();

	public ImportSheetDefinition(String name) {
		this(name, null);
	}

	public ImportSheetDefinition(String name, Map<String, String> mappings) {
		this.name = name;
		this.mappings = mappings;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getMappings() {
		return mappings;
	}

	public Map<String, ValueReader> getValueReaders() {
		return valueReaders;
	}

	public void setValueReaders(Map<String, ValueReader> valueReaders) {
		this.valueReaders = valueReaders;
	}
}

package com.valdador.cuf.io.office.model;

import com.valdador.cuf.io.office.model.writer.ValueWriter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Definicja eksportu arkusza: nazwa, wiersze (klucz -> wartosc), mapowanie klucz -> naglowek kolumny
 * oraz zapisywacze wartosci dla kluczy.
 */
public class ExportSheetDefinition {

	/** Skad brane sa klucze kolumn */
	public enum KeysSource {
		/** z kluczy mapowania, w ich kolejnosci */
		MAPPING
	}

	private final String name;
	private final List<Map<String, Object>> rows;
	private Map<String, String> mappings;
	private KeysSource keysSource = KeysSource.MAPPING;
	private final Map<String, ValueWriter> valueWriters = new HashMap<String, ValueWriter>();

	public ExportSheetDefinition(String name, List<Map<String, Object>> rows) {
		this.name = name;
		this.rows = rows;
	}

	public String getName() {
		return name;
	}

	public List<Map<String, Object>> getRows() {
		return rows;
	}

	public Map<String, String> getMappings() {
		return mappings;
	}

	public void setMappings(Map<String, String> mappings) {
		this.mappings = mappings;
	}

	public KeysSource getKeysSource() {
		return keysSource;
	}

	public void setKeysSource(KeysSource keysSource) {
		this.keysSource = keysSource;
	}

	public ValueWriter getValueWriter(String key) {
		return valueWriters.get(key);
	}

	public void setValueWriter(String key, ValueWriter writer) {
		valueWriters.put(key, writer);
	}
}

package com.talrarex.CUF.util.extension;

import com.valdador.cuf.io.office.model.CellValue;
import com.valdador.cuf.io.office.model.SheetDefinition;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Odczyt pierwszego arkusza pliku Excel: wiersz naglowkow to nazwy kolumn, kolejne wiersze to rekordy.
 */
public class ExcelReader {

	public static Logger log = Logger.getLogger(ExcelReader.class);

	/** nazwa kolumny -> typ wartosci (klasa z metoda valueOf(String), np. String, Integer, Double) */
	@SuppressWarnings("rawtypes")
	private Map<String, Class> excelTypes = new HashMap<String, Class>();

	@SuppressWarnings("rawtypes")
	public void setExcelTypes(Map<String, Class> excelTypes) {
		this.excelTypes = excelTypes;
	}

	/**
	 * @param path sciezka pliku
	 * @param columnNames wymagane kolumny
	 * @return rekordy: nazwa kolumny -> wartosc przekonwertowana na typ kolumny
	 */
	public List<Map<String, Object>> readExcel(String path, List<String> columnNames) throws Exception {
		SheetDefinition sheet;
		try (InputStream is = new FileInputStream(path)) {
			sheet = new com.valdador.cuf.io.office.ExcelReader().readFirstSheet(is);
		}
		for (String column : columnNames) {
			if (!Arrays.asList(sheet.getHeaders()).contains(column)) {
				throw new CUFException("Brak kolumny " + column + " w arkuszu " + sheet.getName());
			}
		}
		List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		for (Map<String, CellValue<?>> row : sheet.getRows()) {
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			for (String column : columnNames) {
				record.put(column, convert(row.get(column).getValue(), excelTypes.get(column)));
			}
			records.add(record);
		}
		log.debug("Wczytano rekordów: " + records.size());
		return records;
	}

	private Object convert(Object value, Class<?> type) throws Exception {
		if (value == null || type == null || type.isInstance(value)) {
			return value;
		}
		return type.getMethod("valueOf", String.class).invoke(null, String.valueOf(value));
	}
}

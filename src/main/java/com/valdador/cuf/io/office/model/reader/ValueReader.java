package com.valdador.cuf.io.office.model.reader;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;

/**
 * Odczytuje wartosc komorki arkusza.
 */
public interface ValueReader {

	/**
	 * @param cellType typ komorki
	 * @param cell komorka
	 * @param cellValue wartosc komorki wyliczona przez ewaluator formul
	 * @param valueReader czytnik wybrany dla komorki
	 */
	Object readCellValue(int cellType, Cell cell, CellValue cellValue, ValueReader valueReader);
}

package com.valdador.cuf.io.office.model.writer;

import org.apache.poi.ss.usermodel.Cell;

/**
 * Zapisuje wartosc do komorki arkusza.
 */
public interface ValueWriter {

	void writeCellValue(Cell cell, Object value);
}

/*
 * Holds a value read from a sheet cell with its zero-based row, column and sheet name, so messages
 * can point to the cell.
 */
package com.valdador.cuf.io.office.model;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.util.CellReference;

/**
 * Wartosc odczytana z komorki arkusza wraz z jej polozeniem.
 */
public class CellValue<T> {

	private final int rowNum;
	private final int colIndex;
	private final String sheetName;
	private final T value;

	public CellValue(Cell cell, T value) {
		this(cell.getRowIndex(), cell.getColumnIndex(), cell.getSheet().getSheetName(), value);
	}

	public CellValue(int rowNum, int colIndex, String sheetName, T value) {
		this.rowNum = rowNum;
		this.colIndex = colIndex;
		this.sheetName = sheetName;
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	/** Adres komorki, np. B7 */
	public String getAlias() {
		// The indexes are zero-based; for example, rowNum 6 and colIndex 1 give B7, with any
		// dollar signs removed.
		return new CellReference(rowNum, colIndex).formatAsString().replace("$", "");
	}

	public String getSheetName() {
		return sheetName;
	}
}

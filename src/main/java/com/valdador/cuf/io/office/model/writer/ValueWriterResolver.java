/*
 * Maps a column's Java type to one of four shared cell writers: integral types write a long, other
 * numbers a double, dates a date with a date-format cell style, and anything else its text. The
 * number and date writers write text instead when a value does not fit their type.
 */
package com.valdador.cuf.io.office.model.writer;

import java.math.BigInteger;
import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Wybiera zapisywacz wartosci dla typu danych kolumny.
 */
public class ValueWriterResolver {

	private static final ValueWriterResolver instance = new ValueWriterResolver();

	private static final String DATE_FORMAT = "yyyy-mm-dd";

	private final ValueWriter stringWriter = new StringValueWriter();
	private final ValueWriter integerWriter = new NumberValueWriter(true);
	private final ValueWriter doubleWriter = new NumberValueWriter(false);
	private final ValueWriter dateWriter = new DateValueWriter();

	public static ValueWriterResolver getInstance() {
		return instance;
	}

	public ValueWriter resolve(Class<?> type) {
		// Only these four classes match, by identity, so Byte or AtomicLong take the double writer
		// below; a null type ends at the text writer.
		if (type == Integer.class || type == Long.class || type == Short.class || type == BigInteger.class) {
			return integerWriter;
		} else if (type != null && Number.class.isAssignableFrom(type)) {
			return doubleWriter;
		} else if (type != null && Date.class.isAssignableFrom(type)) {
			return dateWriter;
		}
		return stringWriter;
	}

	private static class StringValueWriter implements ValueWriter {
		@Override
		public void writeCellValue(Cell cell, Object value) {
			cell.setCellValue(String.valueOf(value));
		}
	}

	/** Liczby calkowite lub zmiennoprzecinkowe; tekst, ktory nie jest liczba, pozostaje tekstem */
	private static class NumberValueWriter implements ValueWriter {

		private final boolean integer;

		private NumberValueWriter(boolean integer) {
			this.integer = integer;
		}

		@Override
		public void writeCellValue(Cell cell, Object value) {
			try {
				// A non-Number is parsed from its trimmed text, e.g. " 12.7 " gives 12.7, which
				// the integer writer truncates to 12; "abc", or a null value read as "null", fails
				// to parse and is written as text.
				Number number = value instanceof Number ? (Number) value : Double.valueOf(String.valueOf(value).trim());
				cell.setCellValue(integer ? number.longValue() : number.doubleValue());
			} catch (NumberFormatException e) {
				cell.setCellValue(String.valueOf(value));
			}
		}
	}

	private static class DateValueWriter implements ValueWriter {
		@Override
		public void writeCellValue(Cell cell, Object value) {
			if (!(value instanceof Date)) {
				cell.setCellValue(String.valueOf(value));
				return;
			}
			cell.setCellValue((Date) value);
			cell.setCellStyle(getDateStyle(cell.getSheet().getWorkbook()));
		}

		private CellStyle getDateStyle(Workbook wb) {
			// getFormat returns the format's index and adds the format to the workbook if it is
			// absent; the first style with that index is reused, so repeated date writes do not
			// add a style per cell.
			short format = wb.createDataFormat().getFormat(DATE_FORMAT);
			for (int i = 0; i < wb.getNumCellStyles(); i++) {
				CellStyle style = wb.getCellStyleAt(i);
				if (style.getDataFormat() == format) {
					return style;
				}
			}
			CellStyle style = wb.createCellStyle();
			style.setDataFormat(format);
			return style;
		}
	}
}

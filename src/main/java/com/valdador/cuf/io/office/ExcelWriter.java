/*
 * Exports an ExportSheetDefinition to one sheet of a new workbook and writes it to the given
 * stream. The mapping keys, in their map's iteration order, fix the column order. Row 0 holds the
 * mapped header texts, and each data map then fills one row.
 */
package com.valdador.cuf.io.office;

import com.valdador.cuf.io.office.model.ExcelFormat;
import com.valdador.cuf.io.office.model.ExportSheetDefinition;
import com.valdador.cuf.io.office.model.writer.ValueWriter;
import com.valdador.cuf.io.office.model.writer.ValueWriterResolver;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes objects to excel file (*.xls, *.xlsx)
 * 
 * First row - column headers (values of the mapping), then one row per data map
 */
public class ExcelWriter {

	/**
	 * Any format other than XLS, including the default XLSX, produces an XSSF workbook.
	 */
	private ExcelFormat format = ExcelFormat.XLSX;

	public void setFormat(ExcelFormat format) {
		this.format = format;
	}

	public void write(ExportSheetDefinition definition, OutputStream os) throws IOException {
		Workbook wb = format == ExcelFormat.XLS ? new HSSFWorkbook() : new XSSFWorkbook();
		Sheet sheet = wb.createSheet(definition.getName());
		List<String> keys = new ArrayList<String>(definition.getMappings().keySet());

		Row header = sheet.createRow(0);
		for (int i = 0; i < keys.size(); i++) {
			// Headers take the mapping values, while cells below are looked up by the mapping
			// keys.
			header.createCell(i).setCellValue(definition.getMappings().get(keys.get(i)));
		}

		// Data rows start at 1 because row 0 holds the headers.
		int rowNum = 1;
		for (Map<String, Object> data : definition.getRows()) {
			Row row = sheet.createRow(rowNum++);
			for (int i = 0; i < keys.size(); i++) {
				Object value = data.get(keys.get(i));
				// A null value leaves the cell uncreated, so the row has a gap there rather than
				// an empty string.
				if (value == null) {
					continue;
				}
				ValueWriter writer = definition.getValueWriter(keys.get(i));
				// A writer registered for the key wins; otherwise one is resolved from the value's
				// runtime class.
				if (writer == null) {
					writer = ValueWriterResolver.getInstance().resolve(value.getClass());
				}
				writer.writeCellValue(row.createCell(i), value);
			}
		}
		wb.write(os);
	}
}

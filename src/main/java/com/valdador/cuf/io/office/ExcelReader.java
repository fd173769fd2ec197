/*
 * Turns an Excel workbook read from a stream into one SheetDefinition per chosen sheet, with each
 * data row held as a map of column key to CellValue. buildWorkbook opens the workbook and stores a
 * formula evaluator. readSheet then calls getColumnCount, which reads the header row, fills the
 * headers and keys fields and validates them against the import mappings, before readRow uses
 * those fields for every data row. Because keys, headers and evaluator are instance fields
 * replaced on each read, one instance should handle one read at a time.
 */
package com.valdador.cuf.io.office;

import com.google.common.collect.Lists;
import com.valdador.cuf.exception.CUFServiceException;
import com.valdador.cuf.io.office.model.CellValue;
import com.valdador.cuf.io.office.model.DuplicatedColumnException;
import com.valdador.cuf.io.office.model.ImportSheetDefinition;
import com.valdador.cuf.io.office.model.SheetDefinition;
import com.valdador.cuf.io.office.model.reader.ValueReader;
import com.valdador.cuf.io.office.model.reader.ValueReaderResolver;
import com.valdador.cuf.util.ContextLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.validation.ValidationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.util.CellReference;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;

/**
 * Reads objects from excel file (*.xls, *.xlsx)
 * 
 * First row - column headers definition. Should be unique
 * 
 * Every row should be on level of the longest one, otherwise if row is null -
 * ends reading that List
 */

public class ExcelReader {

	private static final Logger log = ContextLogger.getLogger(ExcelReader.class);
	/**
	 * Column keys by header index: the mapped name for each header, or the header text itself when
	 * there are no mappings.
	 */
	private String[] keys;
	/**
	 * Header texts from the first row, one per counted column; they are also passed into each
	 * returned SheetDefinition.
	 */
	private String[] headers;
	/**
	 * Evaluator of the most recently built workbook; readRow uses it to get formula results.
	 */
	private FormulaEvaluator evaluator;
	/**
	 * When true, rows whose cells are all empty, as judged by isCellEmpty, are left out of the
	 * result.
	 */
	private boolean skipEmptyRows = true;

	public void setSkipEmptyRows(boolean skipEmptyRows) {
		this.skipEmptyRows = skipEmptyRows;
	}

	/**
	 * Reads data from the first sheet
	 * 
	 * @param is
	 *            Input stream with excel file
	 * @return Sheet definition based on first sheet
	 */
	public SheetDefinition readFirstSheet(InputStream is) {
		Workbook wb = buildWorkbook(is);
		Sheet sheet = wb.getSheetAt(0);
		return readSheet(sheet, new ImportSheetDefinition(sheet.getSheetName()));
	}

	/**
	 * Reads data from the sheet with given name
	 * 
	 * @param name
	 *            Name of the sheet to read
	 * @param is
	 *            Input stream with excel file
	 * @return Sheet definition based on defined sheet
	 */
	public SheetDefinition readSheet(String name, InputStream is) {
		Workbook wb = buildWorkbook(is);
		Sheet sheet = wb.getSheet(name);
		// A missing sheet is logged and aborts at once, unlike read, which first collects every
		// missing name.
		if (sheet == null) {
			log.error("Brak wymaganej strony: " + name);
			throw new CUFServiceException();
		}
		return readSheet(sheet, new ImportSheetDefinition(name));
	}

	/**
	 * Reads the sheets given by the import definitions
	 * 
	 * @param importDef
	 *            Class which defines import of particular sheet
	 * @param is
	 *            stream with excel file
	 * @return List of Sheet definition based on reading sheet
	 */
	public List<SheetDefinition> read(List<ImportSheetDefinition> importDef, InputStream is) {
		List<String> errors = new ArrayList<String>();
		List<SheetDefinition> sheets = new ArrayList<SheetDefinition>();
		Workbook wb = buildWorkbook(is);
		// Missing sheets are only recorded so that the log lists all of them; sheets that do exist
		// are still read, but their data is dropped when the exception is thrown.
		for (ImportSheetDefinition def : importDef) {
			String sheetName = def.getName();
			Sheet sheet = wb.getSheet(sheetName);
			if (sheet == null) {
				errors.add("Brak wymaganej strony: " + def.getName());
				continue;
			}
			SheetDefinition sheetData = readSheet(sheet, def);
			sheets.add(sheetData);
		}

		if (!errors.isEmpty()) {
			log.error("Znaleziona liczba błędów: {}", errors.size());
			for (String error : errors) {
				log.error(error);
			}
			throw new CUFServiceException();
		}
		return sheets;
	}

	/**
	 * Reads data from all sheets
	 * 
	 * @param is
	 *            stream with excel file
	 * @return List of Sheet definition for every sheet
	 */
	public List<SheetDefinition> readAllSheets(InputStream is) {
		List<SheetDefinition> sheets = new ArrayList<SheetDefinition>();
		Workbook wb = buildWorkbook(is);
		for (int i = 0; i < wb.getNumberOfSheets(); i++) {
			String sheetName = wb.getSheetName(i);
			SheetDefinition sheetData = readSheet(wb.getSheet(sheetName), new ImportSheetDefinition(sheetName));
			sheets.add(sheetData);
		}

		return sheets;
	}

	private Workbook buildWorkbook(InputStream is) {
		try {
			Workbook wb = WorkbookFactory.create(is);
			// The evaluator is replaced for each new workbook, so this must run before any
			// readSheet on that workbook.
			evaluator = wb.getCreationHelper().createFormulaEvaluator();
			return wb;
		} catch (Exception e) {
			throw new CUFServiceException(e);
		}
	}

	private SheetDefinition readSheet(Sheet sheet, ImportSheetDefinition importSheet) {
		log.debug("Sheet name: {}", sheet.getSheetName());
		log.debug("Reading...");

		List<Map<String, CellValue<?>>> data = new ArrayList<Map<String, CellValue<?>>>();
		// This must come first, because it fills headers and keys for readRow and throws
		// ValidationException on bad headers.
		int colCount = getColumnCount(sheet, importSheet.getMappings());
		// This counts rows that exist, not the last row index. With rows 0, 1 and 5 present, the
		// count is 3, so rows 1 and 2 are visited and row 2, being null, stops the loop; row 5 is
		// never read.
		int rowCount = sheet.getPhysicalNumberOfRows();

		for (int i = 1; i < rowCount; i++) {
			Row row = sheet.getRow(i);
			if (row == null) {
				log.debug("Row {} is null. End reading.", i);
				break;
			}

			Map<String, CellValue<?>> rowData = readRow(row, colCount, importSheet);
			if (skipEmptyRows && isEmpty(rowData)) {
				log.debug("Row {} is empty and property 'skipEmptyRows' is true: skipping", i);
			} else {
				data.add(rowData);
			}
		}
		log.debug("End reading form Excel. Data size: {}", data.size());
		return new SheetDefinition(data, sheet.getSheetName(), headers);
	}

	/**
	 * An empty map, which happens when no header columns were found, counts as empty, so with
	 * skipEmptyRows every row is then skipped.
	 */
	private boolean isEmpty(Map<String, CellValue<?>> row) {
		for (CellValue<?> value : row.values()) {
			if (!isCellEmpty(value)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only a null holder, a null value or a blank string counts as empty; a numeric zero or false
	 * does not.
	 */
	private boolean isCellEmpty(CellValue<?> cellValue) {
		if ((cellValue == null) || (cellValue.getValue() == null)) {
			return true;
		} else {
			Object value = cellValue.getValue();
			if ((value instanceof String) && (StringUtils.isBlank((String) value))) {
				return true;
			} else {
				return false;
			}
		}
	}

	private Map<String, CellValue<?>> readRow(Row row, int colCount, ImportSheetDefinition importSheet) {
		Map<String, CellValue<?>> values = new HashMap<String, CellValue<?>>();
		for (int i = 0; i < colCount; i++) {

			Cell cell = row.getCell(i);
			String key = keys[i];
			String header = headers[i];
			// This catches two headers that map to the same key, or the same header text repeated
			// without mappings. It fires only when a data row is read.
			if (values.containsKey(key)) {
				throw new DuplicatedColumnException(key, header);
			}
			log.debug("Column [{}] Row [{}]", header, row.getRowNum());

			if (cell != null) {
				// A reader registered for this header in the import definition wins; otherwise one
				// is resolved from the cell's type.
				ValueReader reader = importSheet.getValueReaders().get(header);
				if (reader == null) {
					reader = ValueReaderResolver.getInstance().resolve(cell.getCellType(), cell);
				}
				Object value = reader.readCellValue(cell.getCellType(), cell, evaluator.evaluate(cell), reader);
				values.put(key, new CellValue<>(cell, value));

			} else {
				log.debug("Cell is empty");
				// Missing cells still get an entry, with a null value plus row, column and sheet
				// name, so every key is present in each row map.
				CellValue<?> value = new CellValue<Object>(row.getRowNum(), i, importSheet.getName(), null);
				values.put(key, value);
			}
		}

		return values;
	}

	private int getColumnCount(Sheet sheet, Map<String, String> mappings) {
		List<String> errors = Lists.newArrayList();
		Row row = sheet.getRow(0);
		int columnCount = 0;
		// The scan stops at the first cell that is missing, non-text or blank, so later columns
		// are ignored. With A="Id", B="Name", C empty and D="X", the count is 2. A missing header
		// row gives 0.
		for (int i = 0; row != null && i < row.getLastCellNum(); i++) {
			Cell c = row.getCell(i);
			if ((c != null) && (c.getCellType() == Cell.CELL_TYPE_STRING) && (!StringUtils.isBlank(c.getStringCellValue()))) {
				columnCount++;
			} else {
				// Only a non-text header cell is an error; a missing or blank cell just ends the
				// header.
				if ((c != null) && (c.getCellType() != Cell.CELL_TYPE_STRING)) {
					errors.add("Nagłówek kolumny musi być typu tekstowego. Proszę sprawdzić kolumnę ["
							+ CellReference.convertNumToColString(i) + "]");
				}
				break;
			}
		}
		log.debug("Column count: {}", columnCount);
		// Headers must be filled before keys are built and before validation, because both read
		// the headers field.
		initHeaders(row, columnCount);
		initKeys(mappings, errors, sheet.getSheetName());
		validateHeaders(mappings, sheet.getSheetName(), errors);

		if (!errors.isEmpty()) {
			for (String error : errors) {
				log.error(error);
			}
			// All collected header errors are logged before one exception is thrown.
			throw new ValidationException();
		}

		return columnCount;
	}

	private void initKeys(Map<String, String> mappings, List<String> errors, String sheetName) {
		boolean hasMappings = mappings != null;
		keys = new String[headers.length];
		for (int i = 0; i < headers.length; i++) {
			if (hasMappings) {
				// An unmatched header leaves keys[i] null, but the recorded error aborts before
				// any row is read. The error names the header cell without dollar signs, for
				// example C1 for the third column.
				if (mappings.containsKey(headers[i])) {
					keys[i] = mappings.get(headers[i]);
				} else {
					String cell = new CellReference(0, i).formatAsString().replace("$", "");
					errors.add("Nagłówek kolumny " + cell + ": " + headers[i] + " jest niepoprawny. "
							+ "Sprawdź arkusz: " + sheetName);
				}
			} else {
				keys[i] = headers[i];
			}
		}
	}

	private void initHeaders(Row row, int columnCount) {
		headers = new String[columnCount];
		for (int i = 0; i < columnCount; i++) {
			Cell c = row.getCell(i);
			// The header scan ensures that cells 0 to columnCount-1 exist and are text.
			headers[i] = c.getStringCellValue();
		}
	}

	private void validateHeaders(Map<String, String> mappings, String sheet, List<String> errors) {
		boolean hasMappings = mappings != null;
		// This is the reverse of the check in initKeys. Together they require that the counted
		// headers and the mapping keys name the same set.
		if (hasMappings) { // validate if every key exists in sheet
			for (Entry<String, String> entry : mappings.entrySet()) {
				if (!Arrays.asList(headers).contains(entry.getKey())) {
					errors.add("Brak nagłówka '" + entry.getKey() + "' w arkuszu: " + sheet);
				}
			}
		}
	}

}

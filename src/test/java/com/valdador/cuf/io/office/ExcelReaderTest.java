/*
 * Tests ExcelReader against an XLSX workbook built in memory with three sheets. It covers reading
 * the first sheet, a named sheet or every sheet, and reading with header-to-key mappings. It also
 * covers the failures on a missing sheet, on headers that do not match the mappings and on two
 * headers mapped to one key. Each call gets a fresh stream from workbook(), because one read
 * consumes a stream. The second test checks that reader messages reach the ScheduledTask logger
 * only while ContextLogger holds it.
 */
package com.valdador.cuf.io.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrarex.standin.TestData;
import com.valdador.cuf.exception.CUFServiceException;
import com.valdador.cuf.io.office.model.CellValue;
import com.valdador.cuf.io.office.model.DuplicatedColumnException;
import com.valdador.cuf.io.office.model.ImportSheetDefinition;
import com.valdador.cuf.io.office.model.SheetDefinition;
import com.valdador.cuf.util.ContextLogger;
import com.valdador.pwfl.util.logging.LoggerLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.ValidationException;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.slf4j.LoggerFactory;

public class ExcelReaderTest {

	/** Workbook: sheet "Osoby" (Login, Nazwisko, Wiek; two rows, an empty row between), sheet "Grupy" (Nazwa), an empty sheet */
	private InputStream workbook() throws Exception {
		Workbook wb = new XSSFWorkbook();
		// Sheet row 3 is blank, so the second returned row is the one in sheet row 4.
		TestData.sheet(wb, "Osoby", Arrays.asList("Login", "Nazwisko", "Wiek"),
				new Object[][] { { " jan ", "Kowalski", 42d }, { "", "", "" }, { "ewa", null, 30d } });
		TestData.sheet(wb, "Grupy", Arrays.asList("Nazwa"), new Object[0][]);
		wb.createSheet("Pusty");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Test
	public void readsSheetsWithHeadersOrMappings() throws Exception {
		SheetDefinition first = new ExcelReader().readFirstSheet(workbook());
		assertEquals("Osoby", first.getName());
		List<Map<String, CellValue<?>>> rows = first.getRows();
		// Two rows, not three: the header row is not data and the all-blank row is dropped.
		assertEquals(2, rows.size());
		// The cell was written as " jan ", so the reader trims text values.
		assertEquals("jan", rows.get(0).get("Login").getValue());
		// Numeric cells come back as the string of the double, so 42d gives "42.0".
		assertEquals("42.0", rows.get(0).get("Wiek").getValue());
		// The alias is the cell address: column C holds the third header Wiek, and row 2 is the
		// first data row under the header row 1.
		assertEquals("C2", rows.get(0).get("Wiek").getAlias());
		assertNull(rows.get(1).get("Nazwisko").getValue());
		assertEquals("B4", rows.get(1).get("Nazwisko").getAlias());
		assertEquals("Osoby", rows.get(1).get("Nazwisko").getSheetName());

		Map<String, String> mappings = new HashMap<String, String>();
		mappings.put("Login", "userName");
		mappings.put("Nazwisko", "lastName");
		mappings.put("Wiek", "age");
		// With mappings, row maps are keyed by the mapped names (userName, age) instead of the
		// headers.
		List<SheetDefinition> read = new ExcelReader().read(Arrays.asList(new ImportSheetDefinition("Osoby", mappings)), workbook());
		assertEquals("ewa", read.get(0).getRows().get(1).get("userName").getValue());
		assertEquals("30.0", read.get(0).getRows().get(1).get("age").getValue());

		assertEquals(0, new ExcelReader().readSheet("Grupy", workbook()).getRows().size());
		// The empty sheet Pusty still counts, giving 3.
		assertEquals(3, new ExcelReader().readAllSheets(workbook()).size());
	}

	@Test
	public void refusesMissingSheetAndBadHeadersAndLogsToTheContext() throws Exception {
		List<String> taskLog = TestData.capture("ScheduledTask");
		// clear sits in finally, so a failing assertion does not leave the context logger set for
		// the rest of the test.
		ContextLogger.set(LoggerFactory.getLogger("ScheduledTask"), LoggerLevel.INFO);
		try {
			new ExcelReader().read(Arrays.asList(new ImportSheetDefinition("Brak")), workbook());
			fail();
		} catch (CUFServiceException e) {
			assertTrue(taskLog.contains("Brak wymaganej strony: Brak"));
		} finally {
			ContextLogger.clear();
		}

		Map<String, String> mappings = new HashMap<String, String>();
		mappings.put("Login", "userName");
		mappings.put("Nazwisko", "lastName");
		mappings.put("Email", "email");
		try {
			new ExcelReader().read(Arrays.asList(new ImportSheetDefinition("Osoby", mappings)), workbook());
			fail();
		} catch (ValidationException e) {
			// unknown header "Wiek" and missing header "Email"
		}

		mappings.remove("Email");
		mappings.put("Wiek", "lastName");
		try {
			new ExcelReader().read(Arrays.asList(new ImportSheetDefinition("Osoby", mappings)), workbook());
			fail();
		} catch (DuplicatedColumnException e) {
			// two headers of one key
		}
		// After clear, a successful read must add nothing to the captured list.
		taskLog.clear();
		new ExcelReader().readFirstSheet(workbook());
		assertTrue("messages outside the context stay in the class log", taskLog.isEmpty());
		TestData.release("ScheduledTask");
	}
}

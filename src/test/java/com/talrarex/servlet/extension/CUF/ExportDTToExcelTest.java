/*
 * Posts table data to the Excel export servlet, once as xls and once as xlsx, then reads back the
 * workbook it wrote to a server-side file. Cells must be typed by the process definition's data
 * fields: INTEGER and FLOAT as numbers, DATETIME as a date-formatted number, STRING as text. A
 * second post in send mode must return the same bytes and remove the file. Setup inserts a
 * definition with four typed fields and one process of it.
 */
package com.talrarex.servlet.extension.CUF;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.standin.Db;
import com.talrarex.standin.TestHost;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ExportDTToExcelTest {

	private static final String DEF = "export_test_proc";
	private static final String PROCESS = "1_export_test_proc";

	@Before
	public void createProcess() {
		// Cleaning up first keeps a definition left behind by an aborted run from colliding with
		// the insert.
		cleanUp();
		Db.update(null, "insert into processdefinitions (processdefinitionid, name, packageid) values (?, 'Eksport', 'export_test')", DEF);
		Db.update(null, "insert into xpdl_datafields values (?, 'ilosc', 'Ilosc', 'INTEGER'), (?, 'cena', 'Cena', 'FLOAT'),"
				+ " (?, 'termin', 'Termin', 'DATETIME'), (?, 'opis', 'Opis', 'STRING')", DEF, DEF, DEF, DEF);
		// The process row points at the definition through its oid, which is looked up by the
		// definition id.
		Db.update(null, "insert into processes (id, processdefinition) select ?, oid from processdefinitions where processdefinitionid=?",
				PROCESS, DEF);
	}

	@After
	public void cleanUp() {
		Db.update(null, "delete from processdefinitions where processdefinitionid=?", DEF);
	}

	@Test
	public void writesTypedCellsAsXlsAndXlsxAndSendsTheFile() throws Exception {
		for (String extension : new String[] { "xls", "xlsx" }) {
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("extension", extension);
			form.put("title", "Raport");
			form.put("processId", PROCESS);
			// Maps field ids to header texts; Ilość checks that non-ASCII headers survive.
			form.put("headerMappings", "{\"ilosc\":\"Ilość\",\"cena\":\"Cena\",\"termin\":\"Termin\",\"opis\":\"Opis\"}");
			// Numbers come both as JSON strings and as JSON numbers, so the cell types must follow
			// the field types and not the JSON types.
			form.put("data", "[{\"ilosc\":\"3\",\"cena\":12.5,\"termin\":\"2026-12-01\",\"opis\":\"Pierwszy\"},"
					+ "{\"ilosc\":7,\"cena\":\"0.25\",\"termin\":\"2026-01-31\",\"opis\":\"Drugi\"}]");
			List<?> data = (List<?>) new ObjectMapper()
					.readValue(TestHost.post("/CUF.ExportDTToExcel.customServlet", form), Map.class).get("data");
			File file = new File((String) data.get(0));
			assertEquals(extension, data.get(1));
			assertEquals(file.length(), ((Number) data.get(2)).longValue());
			byte[] written = Files.readAllBytes(file.toPath());

			// Row 0 is the header, so the two data rows are 1 and 2 and getLastRowNum is 2.
			Sheet sheet = WorkbookFactory.create(new ByteArrayInputStream(written)).getSheet("Arkusz 1");
			assertEquals("Ilość", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("Opis", sheet.getRow(0).getCell(3).getStringCellValue());
			assertEquals(2, sheet.getLastRowNum());
			// In the second row, ilosc was sent as the number 7 and cena as the string "0.25", and
			// both come out numeric.
			Row row = sheet.getRow(2);
			assertEquals(Cell.CELL_TYPE_NUMERIC, row.getCell(0).getCellType());
			assertEquals(7, row.getCell(0).getNumericCellValue(), 0);
			assertEquals(0.25, row.getCell(1).getNumericCellValue(), 0);
			assertEquals(Cell.CELL_TYPE_NUMERIC, row.getCell(2).getCellType());
			assertEquals(true, DateUtil.isCellDateFormatted(row.getCell(2)));
			assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-01-31"), row.getCell(2).getDateCellValue());
			assertEquals("Drugi", row.getCell(3).getStringCellValue());

			Map<String, String> send = new LinkedHashMap<String, String>();
			// Send mode returns the file named by path and size, which are taken from the export
			// answer.
			send.put("mode", "send");
			send.put("path", file.getAbsolutePath());
			send.put("size", String.valueOf(written.length));
			send.put("extension", extension);
			send.put("title", "Raport");
			assertArrayEquals(written, TestHost.post("/CUF.ExportDTToExcel.customServlet", send));
			// Sending deletes the server-side file.
			assertFalse(file.exists());
		}
	}
}

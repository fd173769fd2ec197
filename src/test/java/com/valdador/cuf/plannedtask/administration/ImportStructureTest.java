/*
 * Tests ImportStructure, which imports users, groups, positions and organisational units from one
 * flat sheet of fifteen columns. The sheet comes either from an XLSX file or from a table in
 * another PostgreSQL database. Each test starts with user olduser and role t_kier in the database
 * and captures the log under the empty name. cleanUp runs both before and after each test and
 * deletes the rows the tests create. ROWS is imported in STANDARD and OVERRIDE mode and checked
 * with the query helpers of ImportOrgStructureTest. Invalid input must raise the expected
 * exception, log its messages and write no user.
 */
package com.valdador.cuf.plannedtask.administration;

import static com.valdador.cuf.plannedtask.administration.structure.ImportOrgStructureTest.count;
import static com.valdador.cuf.plannedtask.administration.structure.ImportOrgStructureTest.groupsOf;
import static com.valdador.cuf.plannedtask.administration.structure.ImportOrgStructureTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrarex.CUF.util.extension.CUFException;
import com.talrarex.standin.Db;
import com.talrarex.standin.Host;
import com.talrarex.standin.TestData;
import com.valdador.cuf.plannedtask.administration.helper.internal.DBMappings;
import com.valdador.cuf.plannedtask.administration.helper.internal.ExcelMappings;
import com.valdador.cuf.plannedtask.administration.structure.exception.StructureValidationException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ImportStructureTest {

	/** Login, Imię, Nazwisko, Hasło, Email, Numer, Grupy, Symbol stanowiska, Stanowisko, Stanowisko nadrzędne, Role,
	 * Symbol jednostki, Jednostka organizacyjna, Jednostka nadrzędna, Stanowisko kierownika jednostki */
	static final String[][] ROWS = {
			{ "U1", "Jan", "Nowak", "p1", "jan@firma.pl", "1", "G1", "P1", "Prezes", "", "", "OU1", "Zarząd", "", "P1" },
			{ "u2", "Ewa", "Kowal", "", "", "2", "G1;G2", "P3", "Referent", "P2", "", "OU2", "Dział", "OU1", "" },
			{ "u1", "Jan", "Nowak", "p1", "jan@firma.pl", "1", "G1", "P2", "Kierownik", "P1", "", "OU2", "Dział", "OU1", "" },
			{ "u3", "Adam", "Lis", "", "", "3", "G2", "", "", "", "", "", "", "", "" } };

	/**
	 * Filled by the capture started in setUp; only the validation test reads it.
	 */
	private List<String> log;

	@Before
	public void setUp() throws Exception {
		Host.init();
		cleanUp();
		// olduser is absent from the sheet: STANDARD must keep it and OVERRIDE must delete it.
		Db.update(null, "insert into usertable (userid) values ('olduser')");
		// t_kier exists so a row naming it passes the role check, while t_nieznana does not.
		Db.update(null, "insert into pm_roles (roleid) values ('t_kier')");
		log = TestData.capture("");
	}

	@After
	public void cleanUp() {
		// Released first, so the capture is detached even if a later delete throws.
		TestData.release("");
		Db.update(null, "delete from usertable where userid in ('u1', 'u2', 'u3', 'olduser')");
		Db.update(null, "delete from pm_userposition where userid in ('u1', 'u2', 'u3', 'olduser')");
		Db.update(null, "delete from grouptable where groupid in ('G1', 'G2')");
		Db.update(null, "delete from pm_positions where symbol in ('P1', 'P2', 'P3')");
		Db.update(null, "delete from pm_organizationalunits where organizationalunitsymbol in ('OU1', 'OU2')");
		// The escaped underscore limits the match to ids that start with "t_" literally, not "t"
		// followed by any character.
		Db.update(null, "delete from pm_roles where roleid like 't\\_%'");
	}

	private String sheet(String[][] rows) throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		// The header row comes from ExcelMappings, so the fifteen values of each row must follow
		// that column order.
		TestData.sheet(wb, "Struktura", Arrays.asList(new ExcelMappings().getColumnNames()), rows);
		return TestData.save(wb, ".xlsx");
	}

	private void assertImported() {
		assertEquals("G1;G2", groupsOf("u2"));
		// Ordering inside string_agg makes the result independent of row order, e.g. "P1;P2".
		assertEquals("P1;P2", value("select string_agg(p.symbol, ';' order by p.symbol) from pm_positions p join usertable u on u.oid=p.userid where u.userid='u1'"));
		// pm_userposition keeps the position id as text, hence the cast on the joins.
		assertEquals("u2", value("select up.userid from pm_userposition up join pm_positions p on up.positionid=cast(p.id as varchar) where p.symbol='P3'"));
		assertEquals("P2", value("select h.symbol from pm_positions p join pm_positions h on p.higherpositionid=cast(h.id as varchar) where p.symbol='P3'"));
		assertEquals("OU1", value("select h.organizationalunitsymbol from pm_organizationalunits o join pm_organizationalunits h on o.higherorganizationalunitid=cast(h.id as varchar) where o.organizationalunitsymbol='OU2'"));
		assertEquals("P1", value("select p.symbol from pm_organizationalunits o join pm_positions p on o.directorpositionid=cast(p.id as varchar) where o.organizationalunitsymbol='OU1'"));
		assertEquals("G2", groupsOf("u3"));
	}

	@Test
	public void importsASheetInStandardAndInOverrideMode() throws Exception {
		ImportStructure task = new ImportStructure();
		task.importStructure(sheet(ROWS), ImportStructure.STANDARD);
		assertImported();
		assertEquals(1, count("usertable", "userid", "olduser"));
		// Progress is expected to be 1.0 once a full import has run.
		assertEquals(1d, task.getProgress(), 0);

		new ImportStructure().importStructure(sheet(ROWS), ImportStructure.OVERRIDE);
		assertImported();
		assertEquals(0, count("usertable", "userid", "olduser"));
	}

	@Test
	public void importsTheRowsOfAnotherDatabaseTable() throws Exception {
		// Creates the second database only if pg_database lacks it; later runs reuse it.
		if (Db.value(null, "select 1 from pg_database where datname='cuf_import_test'") == null) {
			Db.update(null, "create database cuf_import_test");
		}
		// Replaces the last path segment of the test database URL with the new database name,
		// keeping host and port.
		String url = Db.url().replaceAll("/[^/]*$", "/cuf_import_test");
		String[] columns = new DBMappings().getColumnNames();
		try (Connection c = DriverManager.getConnection(url, "postgres", ""); Statement st = c.createStatement()) {
			st.execute("drop table if exists struktura");
			// Every column is text and named as DBMappings lists them, e.g. columns a and b give
			// "create table struktura (a text, b text)"; the same names joined by ";" are passed
			// to importStructureFromDb.
			st.execute("create table struktura (" + String.join(" text, ", columns) + " text)");
			for (String[] row : ROWS) {
				// Values are pasted into the SQL between quotes, so the rows must contain no
				// single quote.
				st.execute("insert into struktura values ('" + String.join("', '", row) + "')");
			}
		}
		new ImportStructure().importStructureFromDb("PostgreSQL", "127.0.0.1", "5432", "cuf_import_test", "struktura",
				"postgres", "", ImportStructure.STANDARD, String.join(";", columns));
		assertImported();
		try (Connection c = DriverManager.getConnection(url, "postgres", ""); Statement st = c.createStatement()) {
			st.execute("drop table struktura");
		}
	}

	@Test
	public void refusesAnEmptySheetAnUnknownModeAndInvalidRows() throws Exception {
		try {
			new ImportStructure().importStructure(sheet(new String[0][]), ImportStructure.STANDARD);
			fail();
		} catch (CUFException e) {
			assertEquals("W pliku nie ma struktury organizacyjnej do zaimportowania", e.getMessage());
		}
		try {
			// MERGE is not one of the modes, so the import must stop before reading rows.
			new ImportStructure().importStructure(sheet(ROWS), "MERGE");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Nie obsługiwany tryb importu: MERGE", e.getMessage());
		}
		// Row 1 lacks a login, row 2 lacks a group and names an unknown role, rows 2 and 3 give P1
		// to two users, and u3 spans rows 3 and 4 with no position on row 4; the messages count
		// data rows from 1.
		String[][] invalid = { { "", "Jan", "", "", "", "", "G1", "P1", "", "", "", "", "", "", "" },
				{ "u2", "Ewa", "", "", "", "", "", "P1", "", "", "t_nieznana", "", "", "", "" },
				{ "u3", "Adam", "", "", "", "", "G1", "P1", "", "", "t_kier", "", "", "", "" },
				{ "u3", "Adam", "", "", "", "", "G1", "", "", "", "", "", "", "", "" } };
		try {
			new ImportStructure().importStructure(sheet(invalid), ImportStructure.STANDARD);
			fail();
		} catch (StructureValidationException e) {
			assertTrue(log.contains("Login nie może być pusty. Wiersz: 1"));
			assertTrue(log.contains("Grupa użytkownika u2 nie może być pusta. Wiersz: 2"));
			assertTrue(log.contains("Rola o id: t_nieznana nie istnieje w systemie. Wiersz: 2"));
			assertTrue(log.contains("Stanowisko \"P1\" przypisano wielu użytkownikom: u2, u3"));
			assertTrue(log.contains("Użytkownik u3 ma wiele wierszy, więc w każdym musi mieć stanowisko. Wiersz: 4"));
		}
		// Validation errors must leave the database without the users of the sheet.
		assertEquals(0, count("usertable", "userid", "u2"));
	}
}

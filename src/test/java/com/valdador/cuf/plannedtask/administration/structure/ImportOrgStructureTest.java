/*
 * Tests ImportOrgStructure, which reads a workbook of four sheets (users, groups, positions,
 * organisational units) and applies it in OVERRIDE, STANDARD or APPEND mode. setUp seeds data the
 * file lacks: OldGroup with u1 and olduser as members, unit OLDOU, position OLDPOS, and P1 with
 * role t_stara. Each test can then check what its mode keeps, replaces or deletes. The static
 * query helpers are shared with ImportStructureTest. The last test expects every listed validation
 * error in the log and no change in the database.
 */
package com.valdador.cuf.plannedtask.administration.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrarex.standin.Db;
import com.talrarex.standin.Host;
import com.talrarex.standin.TestData;
import com.valdador.cuf.plannedtask.administration.structure.exception.StructureValidationException;
import com.valdador.cuf.plannedtask.administration.structure.helper.internal.GroupMappings;
import com.valdador.cuf.plannedtask.administration.structure.helper.internal.OrgUnitMappings;
import com.valdador.cuf.plannedtask.administration.structure.helper.internal.PositionMappings;
import com.valdador.cuf.plannedtask.administration.structure.helper.internal.UserMappings;

import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ImportOrgStructureTest {

	/**
	 * Each row lists its values in the key order of that sheet's reverse column mappings, because
	 * workbook writes those keys as the header row.
	 */
	static final String[][] GROUPS = { { "G1", "Grupa 1" }, { "G2", "Grupa 2" } };
	static final String[][] ORG_UNITS = { { "Zarząd", "OU1", "", "P1" }, { "Dział", "OU2", "OU1", "" } };
	static final String[][] POSITIONS = { { "Prezes", "P1", "", "OU1", "t_kier" }, { "Kierownik", "P2", "P1", "OU2", "t_prac" },
			{ "Referent", "P3", "P2", "OU2", "" } };
	/**
	 * Login U1 is upper case while the database already holds u1, and assertImported reads u1's
	 * email, so the importer must match it to the existing user.
	 */
	static final String[][] USERS = { { "U1", "Jan", "Nowak", "p1", "jan@firma.pl", "1", "G1", "P1" },
			{ "u2", "Ewa", "Kowal", "", "", "2", "G1;G2", "P2" }, { "u3", "Adam", "Lis", "p3", "", "3", "G2", "P3" } };

	/**
	 * Messages captured from the ScheduledTask logger during the test.
	 */
	private List<String> taskLog;

	@Before
	public void setUp() throws Exception {
		Host.init();
		cleanUp();
		// t_stara is linked to P1 only before the import; only APPEND keeps it next to the file's
		// t_kier.
		Db.update(null, "insert into pm_roles (roleid) values ('t_kier'), ('t_prac'), ('t_stara')");
		// what was there before: a group, a user in it holding a position with an extra role, a unit
		Db.update(null, "insert into grouptable (groupid) values ('OldGroup')");
		Db.update(null, "insert into usertable (userid) values ('u1'), ('olduser')");
		// Cross join of the two users with OldGroup, so both become its members.
		Db.update(null, "insert into usergrouptable select u.oid, g.oid from usertable u, grouptable g where u.userid in ('u1', 'olduser') and g.groupid='OldGroup'");
		Db.update(null, "insert into pm_organizationalunits (organizationalunitsymbol) values ('OLDOU')");
		Db.update(null, "insert into pm_positions (symbol) values ('P1'), ('OLDPOS')");
		Db.update(null, "insert into pm_position_role select p.id, r.id from pm_positions p, pm_roles r where p.symbol='P1' and r.roleid='t_stara'");
		taskLog = TestData.capture("ScheduledTask");
	}

	@After
	public void cleanUp() {
		TestData.release("ScheduledTask");
		Db.update(null, "delete from usertable where userid in ('u1', 'u2', 'u3', 'olduser')");
		Db.update(null, "delete from pm_userposition where userid in ('u1', 'u2', 'u3', 'olduser')");
		Db.update(null, "delete from grouptable where groupid in ('G1', 'G2', 'OldGroup')");
		Db.update(null, "delete from pm_positions where symbol in ('P1', 'P2', 'P3', 'OLDPOS')");
		Db.update(null, "delete from pm_organizationalunits where organizationalunitsymbol in ('OU1', 'OU2', 'OLDOU')");
		// The escaped underscore limits the delete to ids that start with "t_" literally.
		Db.update(null, "delete from pm_roles where roleid like 't\\_%'");
	}

	/**
	 * Sheet names and headers must be exactly those the importer looks for. The returned value is
	 * passed straight to importStructure as the file.
	 */
	static String workbook(String[][] groups, String[][] orgUnits, String[][] positions, String[][] users) throws Exception {
		Workbook wb = new XSSFWorkbook();
		TestData.sheet(wb, "Użytkownicy", UserMappings.getInstance().getReverseColumnMappings().keySet(), users);
		TestData.sheet(wb, "Grupy", GroupMappings.getInstance().getReverseColumnMappings().keySet(), groups);
		TestData.sheet(wb, "Stanowiska", PositionMappings.getInstance().getReverseColumnMappings().keySet(), positions);
		TestData.sheet(wb, "Jednostki organizacyjne", OrgUnitMappings.getInstance().getReverseColumnMappings().keySet(), orgUnits);
		return TestData.save(wb, ".xlsx");
	}

	private void importStructure(String mode) throws Exception {
		new ImportOrgStructure().importStructure(workbook(GROUPS, ORG_UNITS, POSITIONS, USERS), mode);
	}

	public static Object value(String sql, Object... params) {
		return Db.value(null, sql, params);
	}

	public static String groupsOf(String user) {
		// Aggregates a user's group ids in sorted order, e.g. memberships G2 and G1 give "G1;G2";
		// a user with no group gives null.
		return (String) value("select string_agg(g.groupid, ';' order by g.groupid) from usergrouptable ug join grouptable g on g.oid=ug.groupid"
				+ " join usertable u on u.oid=ug.userid where u.userid=?", user);
	}

	static String rolesOf(String position) {
		return (String) value("select string_agg(r.roleid, ';' order by r.roleid) from pm_position_role pr join pm_roles r on r.id=pr.roleid"
				+ " join pm_positions p on p.id=pr.positionid where p.symbol=?", position);
	}

	public static long count(String table, String column, String value) {
		// Table and column are concatenated into the SQL, so only fixed names from the tests may
		// be passed; the value is bound as a parameter.
		return ((Number) value("select count(*) from " + table + " where " + column + "=?", value)).longValue();
	}

	/** What every mode imports from the file */
	static void assertImported() {
		assertEquals("Grupa 2", value("select description from grouptable where groupid='G2'"));
		assertEquals("G1;G2", groupsOf("u2"));
		assertEquals("jan@firma.pl", value("select email from usertable where userid='u1'"));
		assertEquals("P1", value("select p.symbol from pm_positions p join usertable u on u.oid=p.userid where u.userid='u1'"));
		// pm_userposition keeps the position id as text, hence the cast.
		assertEquals("u3", value("select up.userid from pm_userposition up join pm_positions p on up.positionid=cast(p.id as varchar) where p.symbol='P3'"));
		assertEquals("P2", value("select h.symbol from pm_positions p join pm_positions h on p.higherpositionid=cast(h.id as varchar) where p.symbol='P3'"));
		assertEquals("OU2", value("select o.organizationalunitsymbol from pm_positions p join pm_organizationalunits o on p.organizationalunitid=cast(o.id as varchar) where p.symbol='P2'"));
		assertEquals("OU1", value("select h.organizationalunitsymbol from pm_organizationalunits o join pm_organizationalunits h on o.higherorganizationalunitid=cast(h.id as varchar) where o.organizationalunitsymbol='OU2'"));
		assertEquals("P1", value("select p.symbol from pm_organizationalunits o join pm_positions p on o.directorpositionid=cast(p.id as varchar) where o.organizationalunitsymbol='OU1'"));
	}

	@Test
	public void overrideImportsAndRemovesWhatTheFileLacksButNeverAdminOrSharkGroup() throws Exception {
		importStructure("OVERRIDE");
		assertImported();
		// u1 lost OldGroup, so OVERRIDE replaces memberships rather than adding to them.
		assertEquals("G1", groupsOf("u1"));
		assertEquals("t_kier", rolesOf("P1"));
		assertEquals(0, count("grouptable", "groupid", "OldGroup"));
		assertEquals(0, count("usertable", "userid", "olduser"));
		assertEquals(0, count("pm_positions", "symbol", "OLDPOS"));
		assertEquals(0, count("pm_organizationalunits", "organizationalunitsymbol", "OLDOU"));
		// admin is not in the file yet must survive, keeping its one group.
		assertEquals(1, count("usertable", "userid", "admin"));
		assertEquals("SharkGroup", groupsOf("admin"));
	}

	@Test
	public void standardImportsAndReplacesMembershipsButRemovesNothing() throws Exception {
		importStructure("STANDARD");
		assertImported();
		// STANDARD replaces the memberships and roles of users and positions named in the file,
		// but deletes nothing else.
		assertEquals("G1", groupsOf("u1"));
		assertEquals("t_kier", rolesOf("P1"));
		assertEquals("OldGroup", groupsOf("olduser"));
		assertEquals(1, count("pm_positions", "symbol", "OLDPOS"));
		assertEquals(1, count("pm_organizationalunits", "organizationalunitsymbol", "OLDOU"));
	}

	@Test
	public void appendOnlyAdds() throws Exception {
		// Links P1 to u1 before the import, the same holder the file gives it.
		Db.update(null, "update pm_positions set userid=(select oid from usertable where userid='u1') where symbol='P1'");
		importStructure("APPEND");
		assertImported();
		// APPEND keeps the old membership and role next to the new ones, sorted as "G1;OldGroup"
		// and "t_kier;t_stara".
		assertEquals("G1;OldGroup", groupsOf("u1"));
		assertEquals("t_kier;t_stara", rolesOf("P1"));
		assertEquals(1, count("usertable", "userid", "olduser"));
		assertEquals(1, count("pm_positions", "symbol", "OLDPOS"));
	}

	@Test
	public void refusesAnInvalidWorkbookWithEveryErrorAndChangesNothing() throws Exception {
		// Errors: a null login, unknown group G9, and two positions with symbol P2. Row 2 of a
		// sheet is its first data row, so the login cell is A2, the G9 cell is G3, and the symbols
		// are B2 and B3.
		String[][] users = { { null, "Jan", "Nowak", "", "", "", "G1", "P2" }, { "u2", "Ewa", "Kowal", "", "", "", "G9", "P2" } };
		String[][] positions = { { "Kierownik", "P2", "", "", "" }, { "Zastępca", "P2", "", "", "" } };
		try {
			new ImportOrgStructure().importStructure(workbook(GROUPS, new String[0][], positions, users), "STANDARD");
			fail();
		} catch (StructureValidationException e) {
			assertTrue(taskLog.toString(), taskLog.contains("Login nie może być pusty. Proszę sprawdzić arkusz: Użytkownicy komórka: A2"));
			assertTrue(taskLog.toString(), taskLog.contains("W arkuszu Stanowiska zdefiniowano wiele stanowisk o symbolu: \"P2\". Sprawdź komórki: B2, B3"));
			assertTrue(taskLog.toString(), taskLog.contains("Nie znaleziono grupy: \"G9\" w arkuszu: Użytkownicy. Proszę sprawdzić komórkę: G3"));
		}
		// Nothing is written even though the groups sheet itself was valid.
		assertEquals(0, count("grouptable", "groupid", "G1"));
		assertNull(value("select userid from usertable where userid='u2'"));

		try {
			// OLDPOS exists in the database but not in the file, and the expected error says it
			// was not found, so a superior must come from the file. The lower-case mode does not
			// stop the import before validation.
			new ImportOrgStructure().importStructure(workbook(GROUPS, new String[0][], new String[][] { { "Kierownik", "P2", "OLDPOS", "", "" } },
					new String[0][]), "override");
			fail();
		} catch (StructureValidationException e) {
			assertTrue(taskLog.toString(), taskLog.contains("Nie znaleziono stanowiska kierowniczego: \"OLDPOS\" w arkuszu: Stanowiska. Proszę sprawdzić komórkę: C2"));
		}
		// OLDPOS survives, so a failed OVERRIDE removes nothing.
		assertEquals(1, count("pm_positions", "symbol", "OLDPOS"));
	}
}

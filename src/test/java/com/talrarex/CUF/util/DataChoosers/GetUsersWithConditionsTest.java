/*
 * Runs the user chooser against a small fixed data set in the database. setUp inserts the units,
 * positions, role and groups; cleanUp deletes them by their dc_ and DCP_ prefixes. Each test
 * passes paired keys through choose() and compares user ids, names or counts.
 */
package com.talrarex.CUF.util.DataChoosers;

import static org.junit.Assert.assertEquals;

import com.talrarex.standin.Db;
import com.talrarex.standin.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Five users in three units (DC_B under DC_A, DC_C apart): dc_u1 Nowak (DC_A, role dc_kier, group dc_g1),
 * dc_u2 Kowalski (DC_B, dc_kier, dc_g1), dc_u3 Lis (DC_B, dc_g2), dc_u4 Wrona (DC_C), dc_u5 Sowa (no unit, dc_g1).
 */
public class GetUsersWithConditionsTest {

	private final GetUsersWithConditions chooser = new GetUsersWithConditions();

	@Before
	public void setUp() throws Exception {
		Host.init();
		// Clearing first also removes rows left by an earlier run that stopped before its own
		// cleanUp, so the inserts below don't meet leftovers.
		cleanUp();
		Db.update(null, "insert into usertable (userid, firstname, lastname, email) values ('dc_u1', 'Jan', 'Nowak', 'jan@f.pl'),"
				+ " ('dc_u2', 'Ewa', 'Kowalski', 'ewa@f.pl'), ('dc_u3', 'Adam', 'Lis', null), ('dc_u4', 'Ola', 'Wrona', null),"
				+ " ('dc_u5', 'Piotr', 'Sowa', null)");
		Db.update(null, "insert into pm_organizationalunits (organizationalunitname, organizationalunitsymbol) values"
				+ " ('Dział A', 'DC_A'), ('Dział C', 'DC_C')");
		// DC_B takes DC_A's id, cast to text, as its higher unit, which makes it DC_A's only
		// subunit.
		Db.update(null, "insert into pm_organizationalunits (organizationalunitname, organizationalunitsymbol, higherorganizationalunitid)"
				+ " select 'Dział B', 'DC_B', cast(id as varchar) from pm_organizationalunits where organizationalunitsymbol='DC_A'");
		// dc_u5 gets no position here, so it belongs to no unit and can only be found through its
		// group.
		String[][] positions = { { "dc_u1", "DC_A" }, { "dc_u2", "DC_B" }, { "dc_u3", "DC_B" }, { "dc_u4", "DC_C" } };
		for (String[] p : positions) {
			// Each position's symbol is DCP_ plus the user id, and it is tied to the unit by
			// symbol and to the user by oid.
			Db.update(null, "insert into pm_positions (symbol, organizationalunitid, userid) select ?, cast(o.id as varchar), u.oid"
					+ " from pm_organizationalunits o, usertable u where o.organizationalunitsymbol=? and u.userid=?", "DCP_" + p[0], p[1], p[0]);
			Db.update(null, "insert into pm_userposition select ?, cast(id as varchar) from pm_positions where symbol=?", p[0], "DCP_" + p[0]);
		}
		Db.update(null, "insert into pm_roles (roleid) values ('dc_kier')");
		// The role is attached to positions, not users, so dc_u1 and dc_u2 hold it only through
		// their positions.
		Db.update(null, "insert into pm_position_role select p.id, r.id from pm_positions p, pm_roles r"
				+ " where p.symbol in ('DCP_dc_u1', 'DCP_dc_u2') and r.roleid='dc_kier'");
		Db.update(null, "insert into grouptable (groupid) values ('dc_g1'), ('dc_g2')");
		Db.update(null, "insert into usergrouptable select u.oid, g.oid from usertable u, grouptable g where"
				+ " (u.userid in ('dc_u1', 'dc_u2', 'dc_u5') and g.groupid='dc_g1') or (u.userid='dc_u3' and g.groupid='dc_g2')");
	}

	@After
	public void cleanUp() {
		// The backslash makes the underscore literal; a bare _ in LIKE matches any single
		// character.
		Db.update(null, "delete from pm_userposition where userid like 'dc\\_%'");
		Db.update(null, "delete from usertable where userid like 'dc\\_%'");
		Db.update(null, "delete from pm_positions where symbol like 'DCP\\_%'");
		Db.update(null, "delete from pm_organizationalunits where organizationalunitsymbol like 'DC\\_%'");
		Db.update(null, "delete from pm_roles where roleid like 'dc\\_%'");
		Db.update(null, "delete from grouptable where groupid like 'dc\\_%'");
	}

	/**
	 * keyValues holds key, value pairs. A key starting with criteria. loses those 9 characters and
	 * goes into the criteria map, and every other key becomes a custom key; for example
	 * criteria.jednostka, DC_C gives the criteria entry jednostka=DC_C.
	 */
	private List<Map<String, String>> choose(int start, int limit, String... keyValues) {
		Map<String, String> criteria = new HashMap<String, String>();
		Map<String, String> customKeys = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i].startsWith("criteria.")) {
				criteria.put(keyValues[i].substring(9), keyValues[i + 1]);
			} else {
				customKeys.put(keyValues[i], keyValues[i + 1]);
			}
		}
		return chooser.getDataChooserResult(start, limit, null, null, criteria, customKeys);
	}

	/**
	 * The ids are sorted so the assertions don't depend on the order the chooser returns.
	 */
	private static List<String> ids(List<Map<String, String>> rows) {
		List<String> ids = new ArrayList<String>();
		for (Map<String, String> row : rows) {
			ids.add(row.get("userId"));
		}
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void choosesTheUsersOfAUnitWithTheUnitsName() throws Exception {
		List<Map<String, String>> rows = choose(0, 10, "OUSymbol", "DC_A", "getOUName", "true");
		assertEquals(1, rows.size());
		Map<String, String> user = rows.get(0);
		assertEquals("dc_u1", user.get("userId"));
		assertEquals("Nowak Jan", user.get("userRealName"));
		assertEquals("Jan Nowak", user.get("userRealNameReverse"));
		assertEquals("jan@f.pl", user.get("userEmail"));
		assertEquals("Dział A", user.get("userOU"));
		// The expected size of 1 is the DC_A query's, so an unfiltered call on another thread must
		// leave this thread's reported size unchanged, even though the size call here passes empty
		// maps.
		Executors.newSingleThreadExecutor().submit(() -> choose(0, 10)).get();
		assertEquals(1, chooser.getDataChooserResultSize(new HashMap<String, String>(), new HashMap<String, String>()));
	}

	@Test
	public void filtersByUnitsRolesAndGroups() {
		// With subOU the DC_B users under DC_A are added; without it, as at the start of the first
		// test, DC_A yields only dc_u1.
		assertEquals(Arrays.asList("dc_u1", "dc_u2", "dc_u3"), ids(choose(0, 10, "OUSymbol", "DC_A", "subOU", "true")));
		assertEquals(Arrays.asList("dc_u2", "dc_u3"), ids(choose(0, 10, "OUName", "Dział B", "getOUName", "true")));
		// OUSymbolVariable names the criteria entry that holds the unit symbol, here
		// jednostka=DC_C.
		assertEquals(Arrays.asList("dc_u4"), ids(choose(0, 10, "OUSymbolVariable", "jednostka", "criteria.jednostka", "DC_C", "getOUName", "true")));
		assertEquals(Arrays.asList("dc_u1", "dc_u2"), ids(choose(0, 10, "roles", "dc_kier")));
		assertEquals(Arrays.asList("dc_u1", "dc_u2", "dc_u5"), ids(choose(0, 10, "groups", "dc_g1")));
		assertEquals(Arrays.asList("dc_u1", "dc_u5"), ids(choose(0, 10, "groups", "dc_g1", "excludedUsers", "dc_u2")));
		assertEquals(Arrays.asList("dc_u1", "dc_u2"), ids(choose(0, 10, "OUSymbol", "DC_A", "subOU", "true", "excludedGroups", "dc_g2")));
		assertEquals(Arrays.asList("dc_u2", "dc_u3"), ids(choose(0, 10, "OUSymbol", "DC_B")));
		// Comma-separated groups give the union of their members.
		assertEquals(Arrays.asList("dc_u1", "dc_u2", "dc_u3", "dc_u5"), ids(choose(0, 10, "groups", "dc_g1,dc_g2")));
		// Putting dc_u3 into dc_g1 as well shows that one excluded group is enough to drop a user
		// who also belongs to another group.
		Db.update(null, "insert into usergrouptable select u.oid, g.oid from usertable u, grouptable g where u.userid='dc_u3' and g.groupid='dc_g1'");
		assertEquals(Arrays.asList("dc_u1", "dc_u2", "dc_u4", "dc_u5"), ids(choose(0, 10, "excludedGroups", "dc_g2", "filterBy", "userId",
				"criteria.GetDataChooserContentServlet_parameter_query", "dc_")));
	}

	@Test
	public void searchesSortsAndPagesWithoutTheAdministrator() {
		// Nowak, Kowalski and Sowa all contain ow, and sorting surnames in descending order gives
		// Sowa, Nowak, Kowalski.
		String[] search = { "groups", "dc_g1", "filterBy", "userSurname", "criteria.GetDataChooserContentServlet_parameter_query", "ow",
				"sortBy", "userSurname", "sortDirection", "desc" };
		List<Map<String, String>> rows = choose(0, 10, search);
		assertEquals(Arrays.asList("Sowa", "Nowak", "Kowalski"),
				Arrays.asList(rows.get(0).get("userSurname"), rows.get(1).get("userSurname"), rows.get(2).get("userSurname")));
		// Start 2 skips the first two sorted rows, so a limit of 2 leaves only Kowalski.
		rows = choose(2, 2, search);
		assertEquals(1, rows.size());
		assertEquals("dc_u2", rows.get(0).get("userId"));
		// The count matches the search above, not the null arguments.
		assertEquals(3, chooser.getDataChooserResultSize(null, null));
		for (Map<String, String> row : choose(0, 1000)) {
			assertEquals(false, "admin".equals(row.get("userId")));
		}
	}
}

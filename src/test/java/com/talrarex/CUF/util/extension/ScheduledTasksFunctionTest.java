/*
 * Exercises ScheduledTasksFunction: starting a process with variables, finding it by a variable
 * value, and updating its variables through two overloads. It also reads a stored SQL query from a
 * table and runs it. setUp adds the wf_queries table next to the workflow fixture, and cleanUp
 * drops it again.
 */
package com.talrarex.CUF.util.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrarex.standin.Db;
import com.talrarex.standin.TestWorkflow;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ScheduledTasksFunctionTest {

	@Before
	public void setUp() throws Exception {
		TestWorkflow.create();
		Db.update(null, "create table if not exists wf_queries (processid text, name text, query text)");
	}

	@After
	public void cleanUp() {
		TestWorkflow.cleanUp();
		Db.update(null, "drop table if exists wf_queries");
	}

	/**
	 * Builds a variables map from alternating name and value arguments. An odd argument count
	 * throws ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException.
	 */
	private static HashMap<String, Object> variables(Object... pairs) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void createsFindsAndUpdatesAProcess() throws Exception {
		assertTrue(ScheduledTasksFunction.CreateProcess(TestWorkflow.PACKAGE, TestWorkflow.DEFINITION, variables("opis", "Faktura 7")));
		HashMap<String, String> search = new HashMap<String, String>();
		search.put("opis", "Faktura 7");
		// With the open-state prefix, the search finds the new process and returns its context,
		// where the unset 'kwota' reads as 0L. With the closed prefix nothing matches and the
		// result is null.
		Map<String, Object> context = ScheduledTasksFunction.SearchProces(search, TestWorkflow.DEFINITION, "", "STATEPREFIX_OPEN");
		assertEquals("Faktura 7", context.get("opis"));
		assertEquals(0L, context.get("kwota"));
		assertNull(ScheduledTasksFunction.SearchProces(search, TestWorkflow.DEFINITION, "", "STATEPREFIX_CLOSED"));

		// Looks processes up by the value of one variable within the definition; exactly one
		// matches.
		List<String> ids = ScheduledTasksFunction.getProcessId("Faktura 7", "opis", TestWorkflow.DEFINITION);
		assertEquals(1, ids.size());
		String processId = ids.get(0);
		assertEquals(1000001L, ((Number) Db.value(null, "select state from processes where id=?", processId)).longValue());
		TestWorkflow.activity("wfa_1", processId, "akceptacja", 1L, "wf_jan");

		// Updating through an activity writes the value to the process context and to
		// pm_processdata, where it is stored as text.
		assertTrue(ScheduledTasksFunction.UpdateProces(processId, "wfa_1", variables("kwota", 150L)));
		assertEquals(150L, SharkClientFunctions.getProcessContextMap(processId).get("kwota"));
		assertEquals("150", Db.value(null, "select value from pm_processdata where processid=? and id='kwota'", processId));

		Map<String, Object> searched = new HashMap<String, Object>();
		// The map overload takes the ids under the keys 'ProccessId' and 'ActivityId'.
		searched.put("ProccessId", processId);
		searched.put("ActivityId", "wfa_1");
		assertTrue(ScheduledTasksFunction.UpdateProces(searched, variables("opis", "Faktura 8")));
		// After the update, the old description no longer matters and the new one finds the same
		// process.
		assertEquals(Arrays.asList(processId), ScheduledTasksFunction.getProcessId("Faktura 8", "opis", TestWorkflow.DEFINITION));
	}

	@Test
	public void readsQueriesAndRunsThem() throws Exception {
		// The single quotes inside the stored query are doubled for the SQL literal;
		// getQueryFromDB returns them single.
		Db.update(null, "insert into wf_queries values ('p1', 'uzytkownicy', 'select userid from usertable where userid like ''wf%'' order by userid')");
		String query = ScheduledTasksFunction.getQueryFromDB("p1", "uzytkownicy", "wf_queries");
		assertEquals("select userid from usertable where userid like 'wf%' order by userid", query);
		assertEquals("wf_ewa", ScheduledTasksFunction.executeQuery(query).get(0).get("userid"));
		// A query name that is not stored gives an empty string, not null.
		assertEquals("", ScheduledTasksFunction.getQueryFromDB("p1", "brak", "wf_queries"));
	}
}

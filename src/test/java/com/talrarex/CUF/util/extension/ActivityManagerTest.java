/*
 * Exercises ActivityManager against a workflow fixture built in setUp: one process with two open
 * activities of different definitions, the first assigned to one user and the second to two users.
 * The tests read the open activities back, accept and open them, reassign a user and read button
 * definitions. They then check the results through the manager and through direct SQL on the
 * activities and variables tables. The process is created before its activities are added, and
 * TestWorkflow.cleanUp runs after every test.
 */
package com.talrarex.CUF.util.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrarex.standin.Db;
import com.talrarex.standin.TestWorkflow;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ActivityManagerTest {

	/**
	 * JUnit 4 builds a new test object for each test method, so every test gets its own manager.
	 */
	private final ActivityManager manager = new ActivityManager();

	@Before
	public void setUp() throws Exception {
		TestWorkflow.create();
		TestWorkflow.process("wfp_1");
		// The manager later reports this timestamp as 'activated' for the activity. Any user ids
		// after it become assignees, so this activity has one assignee and the next has two.
		TestWorkflow.activity("wfa_1", "wfp_1", "akceptacja", 1733850000000L, "wf_jan");
		TestWorkflow.activity("wfa_2", "wfp_1", "decyzja", 1733850060000L, "wf_jan", "wf_ewa");
	}

	@After
	public void cleanUp() {
		TestWorkflow.cleanUp();
	}

	/**
	 * Reads one column of the activities row with the given id. The column name is concatenated
	 * into the SQL, so only the fixed names used in these tests go here; the id is bound as a
	 * parameter.
	 */
	private Object activity(String column, String id) {
		return Db.value(null, "select " + column + " from activities where id=?", id);
	}

	@Test
	public void acceptsAnActivityWithItsContextAndAnswersTheQueries() throws Throwable {
		// Only the first activity matches, because the second belongs to a different definition.
		assertEquals(Arrays.asList("wfa_1"), manager.getOpenActivityIdsFromProcess("wfp_1", "wf_jan", "akceptacja"));
		// wfa_2 was added after wfa_1 with a later activation time, and it is the one returned.
		assertEquals("wfa_2", manager.getLastOpenActivity("wfp_1"));
		assertEquals(2, manager.getOpenActivities("wfp_1").size());
		// Index 0 is the first activity. The value is read through Number so the check holds
		// whatever numeric type the row map carries.
		assertEquals(1733850000000L, ((Number) manager.getOpenActivities("wfp_1").get(0).get("activated")).longValue());
		assertEquals(Arrays.asList("wfp_1"), manager.getProcessIds(TestWorkflow.DEFINITION));
		// The display name 'Decyzja' is looked up and the definition id 'decyzja' comes back.
		assertEquals("decyzja", manager.getActivityDefIdByName(TestWorkflow.DEFINITION, "Decyzja"));
		assertTrue(manager.isUserAssignendToActivity("wf_ewa", "wfp_1", "wfa_2"));
		assertFalse(manager.isUserAssignendToActivity("wf_ewa", "wfp_1", "wfa_1"));

		// A null action still records 'akceptuj'. The single variable is stored both as a process
		// variable and as an activity variable, as the queries below check.
		manager.acceptActivity("wfa_1", "wf_jan", null, Collections.<String, Object>singletonMap("opis", "Zaakceptowana"), false);
		assertEquals(ActivityState.fromString("closed.completed"), manager.getActivityState("wfa_1"));
		assertEquals("akceptuj", activity("action", "wfa_1"));
		assertEquals("wf_jan", activity("performer", "wfa_1"));
		assertEquals("Zaakceptowana", Db.value(null, "select value from processvariables where processid='wfp_1' and id='opis'"));
		assertEquals("Zaakceptowana", Db.value(null, "select value from activityvariables where activityid='wfa_1' and id='opis'"));
		// Once completed, the activity has no assignments left.
		assertEquals(Collections.emptyList(), manager.getAssigments("wfp_1", "wfa_1"));
		assertEquals("wfp_1", manager.getProcessIdByActivityId("wfa_2"));
		// An unknown activity id yields the state -1 rather than an exception.
		assertEquals(-1, manager.getActivityState("brak"));
	}

	@Test
	public void opensAnActivityOnlyForItsUserAndChangesItsUser() throws Exception {
		try {
			// Opening by a user who is not assigned to the activity must throw with this message.
			manager.openActivity("wf_ewa", "haslo", "wfp_1", "wfa_1");
			fail();
		} catch (Exception e) {
			assertEquals("Użytkownik: wf_ewa nie może wykonać tego zadania", e.getMessage());
		}
		// the state before it was opened; then it runs
		assertEquals(ActivityState.fromString("open.not_running.not_started"), manager.openActivity("wf_jan", "haslo", "wfp_1", "wfa_1"));
		// A successful open fills the accepted column of the activity row.
		assertTrue(activity("accepted", "wfa_1") != null);
		assertEquals(ActivityState.fromString("open.running"), manager.openActivity("wf_jan", "haslo", "wfp_1", "wfa_1"));

		// The second activity had two assignees from setUp; afterwards only the given user
		// remains.
		manager.changeUser("wfp_1", "wfa_2", "wf_ewa");
		assertEquals(Arrays.asList("wf_ewa"), manager.getAssigments("wfp_1", "wfa_2"));
	}

	@Test
	public void acceptsTheUsersOpenActivitiesOfADefinition() throws Throwable {
		// The second process gives one activity of the same definition to each user, so the bulk
		// accept has to select by user as well as by definition.
		TestWorkflow.process("wfp_2");
		TestWorkflow.activity("wfa_3", "wfp_2", "akceptacja", 1733850120000L, "wf_ewa");
		TestWorkflow.activity("wfa_4", "wfp_2", "akceptacja", 1733850180000L, "wf_jan");
		manager.acceptActivitiesFromProcess("wf_jan", TestWorkflow.DEFINITION, "akceptacja", "akceptuj");
		assertEquals(ActivityState.fromString("closed.completed"), manager.getActivityState("wfa_1"));
		assertEquals(ActivityState.fromString("closed.completed"), manager.getActivityState("wfa_4"));
		// wfa_3 belongs to the other user and wfa_2 to another definition, so both stay in the
		// start state.
		assertEquals(ActivityState.fromString("open.not_running.not_started"), manager.getActivityState("wfa_3"));
		assertEquals(ActivityState.fromString("open.not_running.not_started"), manager.getActivityState("wfa_2"));
	}

	@Test
	public void takesTheAcceptActionFromTheButtons() throws Throwable {
		// The second activity defines two buttons. The second button is named 'Nie' and carries an
		// 'actions' map whose 'action1' entry is a string array with the condition at index 1.
		List<Map<String, Object>> buttons = ActivityManager.getButtonsFromActivity("wfp_1", "wfa_2");
		assertEquals(2, buttons.size());
		assertEquals("Nie", buttons.get(1).get("buttonName"));
		assertEquals("kwota>0", ((String[]) ((Map<?, ?>) buttons.get(1).get("actions")).get("action1"))[1]);
		assertEquals("check()", ActivityManager.getButtonsFromActivity("wfp_1", "wfa_1").get(0).get("jsAction"));
		// An unknown activity gives null, not an empty list.
		assertNull(ActivityManager.getButtonsFromActivity("wfp_1", "brak"));

		try {
			// With more than one button defined, an empty action name is rejected with
			// IllegalArgumentException.
			manager.acceptActivity("wfa_2", "wf_jan", "", null, false);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("W zadaniu zdefiniowano więcej niż 1 przycisk. Nazwa akcji jest wymagana.", e.getMessage());
		}
		// The second user accepts with the explicit action 'nie', and that action is stored.
		manager.acceptActivity("wfa_2", "wf_ewa", "nie", null, false);
		assertEquals("nie", activity("action", "wfa_2"));

		// Deleting the extended attributes of 'akceptacja' leaves that activity without buttons.
		// Accepting it then stores an empty action, even though the name 'dowolna' is passed.
		Db.update(null, "delete from xpdl_extendedattributes where activitydefinitionid='akceptacja'");
		manager.acceptActivity("wfa_1", "wf_jan", "dowolna", null, false);
		assertEquals("", activity("action", "wfa_1"));
		try {
			manager.acceptActivity("brak", "wf_jan", "", null, false);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Zadanie o podanym activityId nie istnieje", e.getMessage());
		}
	}
}

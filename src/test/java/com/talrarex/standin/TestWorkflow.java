package com.talrarex.standin;

/**
 * A process definition of the tests (package wf_pkg, definition wf_test: variables kwota INTEGER with initial value 0,
 * opis STRING, termin DATETIME; activities akceptacja with one accept button and decyzja with two) and users
 * wf_jan, wf_ewa (password "haslo"); processes and activities of it made as the engine's rows.
 */
public class TestWorkflow {

	public static final String PACKAGE = "wf_pkg";
	public static final String DEFINITION = "wf_test";

	public static void create() throws Exception {
		Host.init();
		cleanUp();
		Db.update(null, "insert into usertable (userid, firstname, lastname, email, passwd) values"
				+ " ('wf_jan', 'Jan', 'Nowak', 'jan@firma.pl', 'haslo'), ('wf_ewa', 'Ewa', 'Lis', 'ewa@firma.pl', 'haslo')");
		Db.update(null, "insert into processdefinitions (processdefinitionid, name, packageid) values (?, 'Obieg faktur', ?)",
				DEFINITION, PACKAGE);
		Db.update(null, "insert into xpdl_datafields values (?, 'kwota', 'Kwota', 'INTEGER', '0'), (?, 'opis', 'Opis', 'STRING', null),"
				+ " (?, 'termin', 'Termin', 'DATETIME', null)", DEFINITION, DEFINITION, DEFINITION);
		Db.update(null, "insert into xpdl_activities values (?, 'akceptacja', 'Akceptacja'), (?, 'decyzja', 'Decyzja')",
				DEFINITION, DEFINITION);
		Db.update(null, "insert into xpdl_extendedattributes values (?, 'akceptacja', 'ACTION_ACCEPT_BUTTON', ?),"
				+ " (?, 'decyzja', 'ACTION_ACCEPT_BUTTON', ?), (?, 'decyzja', 'ACTION_ACCEPT_BUTTON', ?), (?, 'decyzja', 'OPIS', 'x')",
				DEFINITION, "actionName=akceptuj\nbuttonName=Akceptuj\njsAction=check()", DEFINITION,
				"actionName=tak\nbuttonName=Tak", DEFINITION, "actionName=nie\nbuttonName=Nie\naction1=zapisz\ncondition1=kwota>0",
				DEFINITION);
	}

	public static void cleanUp() {
		Db.update(null, "delete from processdefinitions where processdefinitionid=?", DEFINITION);
		Db.update(null, "delete from usertable where userid like 'wf\\_%'");
	}

	/** A running process of the definition */
	public static String process(String id) {
		Db.update(null, "insert into processes (id, processdefinition, name, state, started) select ?, oid, name, 1000001, 1"
				+ " from processdefinitions where processdefinitionid=?", id, DEFINITION);
		return id;
	}

	/** An open activity of the process, activated at the time, assigned to the users */
	public static String activity(String id, String processId, String definitionId, long activated, String... users) {
		Db.update(null, "insert into activities (id, processid, process, activitydefinitionid, name, activated)"
				+ " select ?, p.id, p.oid, a.id, a.name, ? from processes p, xpdl_activities a"
				+ " where p.id=? and a.processdefinitionid=? and a.id=?", id, activated, processId, DEFINITION, definitionId);
		for (String user : users) {
			Db.update(null, "insert into assignmentstable (activityid, activityprocessid, resourceid, activityprocessdefname, activity)"
					+ " select a.id, a.processid, ?, 'Obieg faktur', a.oid from activities a where a.id=?", user, id);
		}
		return id;
	}
}

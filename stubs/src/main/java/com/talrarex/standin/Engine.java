/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.standin;

import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of the stand-in's workflow engine: numeric state codes, and the contexts of processes and activities
 * (process variables as text, typed by the definition's data fields).
 */
public class Engine {

	private static final List<String> STATES = Arrays.asList("open.running", "open.not_running.not_started",
			"open.not_running.suspended", "closed.completed", "closed.terminated", "closed.aborted");
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Joins the data field (f) of each variable (v) of a process (p) */
	private static final String TYPES = " join processdefinitions d on d.oid=p.processdefinition"
			+ " left join xpdl_datafields f on f.processdefinitionid=d.processdefinitionid and f.id=v.id ";

	/** Codes of closed states start here */
	public static final long CLOSED = 1000006;

	public static long code(String state) {
		int i = STATES.indexOf(state);
		if (i < 0) {
			throw new IllegalArgumentException("Unknown state " + state);
		}
		return 1000001 + 2 * i;
	}

	public static String state(Object code) {
		return STATES.get((int) (((Number) code).longValue() - 1000001) / 2);
	}

	/** Codes of the states whose names start with the prefix */
	public static List<Long> codes(String prefix) {
		List<Long> codes = new java.util.ArrayList<Long>();
		for (String state : STATES) {
			if (state.startsWith(prefix)) {
				codes.add(code(state));
			}
		}
		return codes;
	}

	/** Whether the user of usertable has this password */
	public static boolean isUser(String userName, String password) {
		return Db.value(null, "select userid from usertable where userid=? and passwd=?", userName, password) != null;
	}

	/** The connect of the engine's clients: a user of usertable with this password */
	public static void authenticate(String userName, String password) {
		if (!isUser(userName, password)) {
			throw new IllegalStateException("Niepoprawna nazwa użytkownika lub hasło: " + userName);
		}
	}

	/** The id of the process's definition, or null when there is no such process */
	public static String definitionId(Connection c, String processId) {
		return (String) Db.value(c, "select d.processdefinitionid from processes p"
				+ " join processdefinitions d on d.oid=p.processdefinition where p.id=?", processId);
	}

	public static Map<String, Object> processContext(Connection c, String processId) {
		return typed(c, "select v.id, v.value, f.type from processvariables v join processes p on p.id=v.processid"
				+ TYPES + "where v.processid=?", processId);
	}

	/** The context of an open activity is its process's; a closed one keeps the context it was accepted with */
	public static Map<String, Object> activityContext(Connection c, String activityId) {
		Map<String, Object> activity = Db.row(c, "select processid, state from activities where id=?", activityId);
		if (((Number) activity.get("state")).longValue() < CLOSED) {
			return processContext(c, (String) activity.get("processid"));
		}
		return typed(c, "select v.id, v.value, f.type from activityvariables v join activities a on a.id=v.activityid"
				+ " join processes p on p.id=a.processid" + TYPES + "where v.activityid=?", activityId);
	}

	public static void setProcessContext(Connection c, String processId, Map<String, ?> context) {
		saveVariables(c, "processvariables", processId, context);
	}

	/** Sets the variables of the process in the table of variables (processvariables, pm_processdata) */
	public static void saveVariables(Connection c, String table, String processId, Map<String, ?> variables) {
		for (Map.Entry<String, ?> e : variables.entrySet()) {
			Db.update(c, "insert into " + table + " values (?, ?, ?) on conflict (processid, id) do update set value=excluded.value",
					processId, e.getKey(), toText(e.getValue()));
		}
	}

	public static String toText(Object value) {
		return value instanceof Date ? new SimpleDateFormat(DATE_FORMAT).format((Date) value)
				: value == null ? null : String.valueOf(value);
	}

	private static Map<String, Object> typed(Connection c, String query, String id) {
		Map<String, Object> context = new HashMap<String, Object>();
		for (Map<String, Object> row : Db.query(c, query, id)) {
			context.put((String) row.get("id"), fromText((String) row.get("value"), (String) row.get("type")));
		}
		return context;
	}

	private static Object fromText(String text, String type) {
		try {
			if (text == null || type == null) {
				return text;
			} else if (type.equals("INTEGER")) {
				return Long.valueOf(text);
			} else if (type.equals("FLOAT")) {
				return Double.valueOf(text);
			} else if (type.equals("BOOLEAN")) {
				return Boolean.valueOf(text);
			} else if (type.equals("DATETIME")) {
				return new SimpleDateFormat(text.length() > 10 ? DATE_FORMAT : "yyyy-MM-dd").parse(text);
			}
		} catch (NumberFormatException | ParseException e) {
			// a value that does not fit its type stays text
		}
		return text;
	}
}

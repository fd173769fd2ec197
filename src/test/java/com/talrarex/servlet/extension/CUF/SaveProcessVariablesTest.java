/*
 * Posts a JSON list of id/value pairs to the save-variables servlet for activity wfa_1 of process
 * wfp_1. That activity is assigned to one user, and the saved values are read straight from
 * processvariables. The answer is XML whose names and values are wrapped in CDATA. Both broken
 * JSON and a user the activity is not assigned to must give an error status and leave the stored
 * values as they were.
 */
package com.talrarex.servlet.extension.CUF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrarex.standin.Db;
import com.talrarex.standin.TestHost;
import com.talrarex.standin.TestWorkflow;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SaveProcessVariablesTest {

	@Before
	public void setUp() throws Exception {
		TestWorkflow.create();
		TestWorkflow.process("wfp_1");
		TestWorkflow.activity("wfa_1", "wfp_1", "akceptacja", 1L, "wf_jan");
	}

	@After
	public void cleanUp() {
		TestWorkflow.cleanUp();
	}

	private String save(String user, String list) throws Exception {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("activityId", "wfa_1");
		form.put("processId", "wfp_1");
		form.put("list", list);
		// The form is posted as the given user and the answer body is decoded as UTF-8.
		return new String(TestHost.post(user + ":haslo", "/CUF.SaveProcessVariables.customServlet", form), StandardCharsets.UTF_8);
	}

	@Test
	public void savesTheVariablesOfTheUsersActivity() throws Exception {
		String answer = save("wf_jan", "[{\"id\":\"opis\",\"value\":\"Nowy opis\"},{\"id\":\"kwota\",\"value\":\"99\"}]");
		assertTrue(answer, answer.contains("<name><![CDATA[status]]></name><value><![CDATA[ok]]></value>"));
		assertEquals("Nowy opis", Db.value(null, "select value from processvariables where processid='wfp_1' and id='opis'"));
		assertEquals("99", Db.value(null, "select value from processvariables where processid='wfp_1' and id='kwota'"));

		// A truncated list is an error, and so is the same kind of save by a user who does not
		// hold the activity; the next line confirms opis kept its value.
		assertTrue(save("wf_jan", "[{\"id\":").contains("<![CDATA[error]]>"));
		assertTrue(save("wf_ewa", "[{\"id\":\"opis\",\"value\":\"Obcy\"}]").contains("<![CDATA[error]]>"));
		assertEquals("Nowy opis", Db.value(null, "select value from processvariables where processid='wfp_1' and id='opis'"));
	}
}

/*
 * Drives the task mail sender against a local GreenMail SMTP server listening on the host and port
 * from the mail settings. setUp builds process wfp_1 with three tasks started a minute apart, two
 * process variables and an HTML template file. Each test then calls the sender and polls for mails
 * by subject.
 */
package com.talrarex.CUF.util.PlannedExternalTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.talrarex.CUF.util.extension.HolidaysFunctions;
import com.talrarex.standin.Db;
import com.talrarex.standin.Settings;
import com.talrarex.standin.TestWorkflow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CustomEmailSenderTest {

	private GreenMail smtp;
	private String template;

	@Before
	public void setUp() throws Exception {
		TestWorkflow.create();
		// wf_bez is inserted without an email address, and the third task is assigned to it.
		Db.update(null, "insert into usertable (userid, firstname, lastname) values ('wf_bez', 'Bez', 'Adresu')");
		TestWorkflow.process("wfp_1");
		TestWorkflow.activity("wfa_1", "wfp_1", "akceptacja", 1733850000000L, "wf_jan");
		TestWorkflow.activity("wfa_2", "wfp_1", "decyzja", 1733850060000L, "wf_jan");
		TestWorkflow.activity("wfa_3", "wfp_1", "decyzja", 1733850120000L, "wf_bez");
		// kierownik holds a user id, which @realusername_kierownik@ renders as that user's real
		// name, Ewa Lis.
		Db.update(null, "insert into processvariables values ('wfp_1', 'opis', 'Faktura 7'), ('wfp_1', 'kierownik', 'wf_ewa')");
		File file = File.createTempFile("szablon", ".html");
		file.deleteOnExit();
		// The part between @@rows@@ and @@end_rows@@ repeats once per task inside a single mail.
		Files.write(file.toPath(), ("<ul>@@rows@@<li>@processname@ (@realusername_kierownik@): @activityname@ @opis@ "
				+ "@activitystartday@ @link@</li>@@end_rows@@</ul>").getBytes(StandardCharsets.UTF_8));
		template = file.getAbsolutePath();
		smtp = new GreenMail(new ServerSetup(Integer.parseInt(Settings.get("DefaultMailMessageHandler.SMTPPortNo")),
				Settings.get("DefaultMailMessageHandler.SMTPMailServer"), "smtp"));
		smtp.start();
	}

	@After
	public void cleanUp() {
		smtp.stop();
		Db.update(null, "delete from pm_positions where symbol like 'WF\\_%'");
		Db.update(null, "delete from pm_userposition where userid like 'wf\\_%'");
		TestWorkflow.cleanUp();
	}

	/** The mails of this subject, once so many have come (the sender mails from timers 5 to 15 seconds later) */
	private List<MimeMessage> mails(String subject, int count) throws Exception {
		List<MimeMessage> mails = new ArrayList<MimeMessage>();
		// The loop polls up to 60 times at 500 ms, about 30 seconds. The list is rebuilt on each
		// pass so no message is counted twice; on timeout fewer mails come back and the size
		// assertions fail instead of hanging.
		for (int i = 0; i < 60 && mails.size() < count; i++) {
			mails.clear();
			Thread.sleep(500);
			for (MimeMessage mail : smtp.getReceivedMessages()) {
				if (subject.equals(mail.getSubject())) {
					mails.add(mail);
				}
			}
		}
		return mails;
	}

	@Test
	public void mailsTheWaitingTasksOfEachPerformerInOneMail() throws Exception {
		// Only the seventh argument differs from the next test, TRUE here and FALSE there, which
		// switches between one mail per performer and one mail per task.
		new CustomEmailSender().sendNewTaskEmail(TestWorkflow.DEFINITION, "*", "PERFORMER", "FALSE", "", "FALSE", "TRUE", "Nowe zadania", template);
		List<MimeMessage> mails = mails("Nowe zadania", 1);
		assertEquals(1, mails.size());
		assertEquals("jan@firma.pl", mails.get(0).getAllRecipients()[0].toString());
		String body = mails.get(0).getContent().toString();
		assertTrue(body, body.contains("Obieg faktur (Ewa Lis)"));
		assertTrue(body, body.contains("Akceptacja Faktura 7 2024-12-10"));
		assertTrue(body, body.contains("Decyzja Faktura 7"));
		assertTrue(body, body.contains("http://127.0.0.1:8089/ProcesActivity.do?processKey=wfp_1&activityId=wfa_2>Przejdź do zadania"));
	}

	@Test
	public void mailsEachWaitingTaskApartWithoutGroupSending() throws Exception {
		// Both $ and \ have a special meaning in a String.replaceAll replacement; the expected
		// bodies show them copied as they stand.
		Db.update(null, "update processvariables set value='5$ C:\\dane' where processid='wfp_1' and id='opis'");
		// The template has no rows block, and @deadlinetime@ comes out empty for tasks with no
		// deadline.
		Files.write(new File(template).toPath(), "<p>@activityname@ @opis@ [@deadlinetime@]</p>".getBytes(StandardCharsets.UTF_8));
		new CustomEmailSender().sendNewTaskEmail(TestWorkflow.DEFINITION, "*", "PERFORMER", "FALSE", "", "FALSE", "FALSE", "Osobno", template);
		List<String> bodies = new ArrayList<String>();
		for (MimeMessage mail : mails("Osobno", 2)) {
			bodies.add(mail.getContent().toString().trim());
		}
		Collections.sort(bodies);
		// The bodies are sorted because the two mails may arrive in either order.
		assertEquals(Arrays.asList("<p>Akceptacja 5$ C:\\dane []</p>", "<p>Decyzja 5$ C:\\dane []</p>"), bodies);
	}

	@Test
	public void mailsTheSuperiorOfThePerformer() throws Exception {
		// WF_REF, wf_jan's position, names WF_SZEF, wf_ewa's position, as its higher position, so
		// the mail for wf_jan's task goes to ewa.
		Db.update(null, "insert into pm_positions (symbol, userid) select 'WF_SZEF', oid from usertable where userid='wf_ewa'");
		Db.update(null, "insert into pm_positions (symbol, userid, higherpositionid) select 'WF_REF', u.oid, cast(p.id as varchar)"
				+ " from usertable u, pm_positions p where u.userid='wf_jan' and p.symbol='WF_SZEF'");
		Db.update(null, "insert into pm_userposition select 'wf_jan', cast(id as varchar) from pm_positions where symbol='WF_REF'");
		new CustomEmailSender().sendNewTaskEmail(TestWorkflow.DEFINITION, "Akceptacja", "USER", "TRUE", "", "FALSE", "TRUE",
				"Zadania podwładnych", template, "FALSE");
		List<MimeMessage> mails = mails("Zadania podwładnych", 1);
		assertEquals("ewa@firma.pl", mails.get(0).getAllRecipients()[0].toString());
		assertTrue(mails.get(0).getContent().toString().contains("Akceptacja"));
	}

	@Test
	public void mailsTheTasksPastTheirDeadlineWithTheirDelay() throws Exception {
		// The deadline is set to three days before today, in epoch milliseconds, which the body
		// reports as 3.0 days late.
		Db.update(null, "insert into deadlines select oid, extract(epoch from current_date - 3) * 1000 from activities where id='wfa_2'");
		Files.write(new File(template).toPath(), "@@rows@@@activityname@: @deadlinetime@ dni po terminie@@end_rows@@".getBytes(StandardCharsets.UTF_8));
		new CustomEmailSender().sendDeadlineTaskEmail(TestWorkflow.DEFINITION, "Decyzja", "PERFORMER", "FALSE", "", "TRUE", "TRUE", "Po terminie", template);
		List<MimeMessage> mails = mails("Po terminie", 1);
		assertEquals("jan@firma.pl", mails.get(0).getAllRecipients()[0].toString());
		assertEquals("Decyzja: 3.0 dni po terminie", mails.get(0).getContent().toString().trim());
	}

	@Test
	public void knowsThePublicHolidaysOfPoland() {
		// In 2026 Easter falls on April 5, so April 6, May 24 (plus 49 days) and June 4 (plus 60)
		// follow from it. March 29 in 2027 is Easter Monday, and Christmas Eve counts in the later
		// year only.
		for (int[] day : new int[][] { { 2026, 1, 1 }, { 2026, 1, 6 }, { 2026, 4, 5 }, { 2026, 4, 6 }, { 2026, 5, 3 }, { 2026, 5, 24 },
				{ 2026, 6, 4 }, { 2026, 11, 11 }, { 2026, 12, 24 }, { 2027, 3, 29 } }) {
			assertTrue(day[1] + "/" + day[2], HolidaysFunctions.checkHoliday(new GregorianCalendar(day[0], day[1] - 1, day[2]), null) != -1);
		}
		// April 7 and June 5 fall one day after the movable holidays, and Christmas Eve in 2024
		// comes before the year it became a holiday.
		for (int[] day : new int[][] { { 2026, 12, 10 }, { 2026, 4, 7 }, { 2024, 12, 24 }, { 2026, 6, 5 } }) {
			assertEquals(day[1] + "/" + day[2], -1, HolidaysFunctions.checkHoliday(new GregorianCalendar(day[0], day[1] - 1, day[2]), null));
		}
	}
}

package com.talrarex.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrarex.CUF.util.extension.ArchiveServices;
import com.talrarex.standin.AppletPage;
import com.talrarex.standin.TestArchive;
import com.talrarex.standin.TestHost;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The applet on its page (the Java Plug-in's stand-in), under a display (xvfb-run) */
public class CUFAttachClipboardTest {

	@Before
	public void setUp() throws Exception {
		TestArchive.createWithProcess();
	}

	@After
	public void cleanUp() throws Exception {
		TestArchive.cleanUp();
	}

	@Test
	public void attachesTheClipboardsTextToTheProcess() throws Exception {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Tekst ze schowka ąę"), null);
		CUFAttachClipboard applet = new CUFAttachClipboard();
		AppletPage page = new AppletPage(applet, "sURL=" + TestHost.url(), "user=wf_jan", "password=haslo", "sProcessId=wfp_1",
				"sActivityId=wfa_1", "sDocClassName=" + TestArchive.INVOICES, "sFileName=notatka", "bClear=true");
		applet.init();
		applet.button.doClick();

		List<String> documents = ArchiveServices.GetDocumentsAddedInActivity("wfp_1", "wfa_1");
		assertEquals(1, documents.size());
		List<String> calls = page.getCalls();
		assertEquals("CUF_attachClipboardResults[ok, , " + documents.get(0) + ", ]", calls.get(calls.size() - 1));
		assertEquals("Tekst ze schowka ąę", new String(ArchiveServices.GetDocument(documents.get(0)).getBytes(), StandardCharsets.UTF_8));
		assertTrue(ArchiveServices.GetDocument(documents.get(0)).getDocName().endsWith("_notatka.txt"));

		applet.button.doClick();
		// the text was cleared from the clipboard
		assertEquals("CUF_attachClipboardResults[warning, Schowek systemowy jest pusty., , ]", calls.get(calls.size() - 1));
	}
}

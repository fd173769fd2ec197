/*
 * Tests generating Word documents from a stored template for process wfp_1 in three ways. The
 * template service is called directly; the HTTP controller archives, attaches and downloads the
 * result; and the automatic task is run twice with versioning. setUp calls TestDocuments.create
 * and cleanUp calls TestArchive.cleanUp. Results are checked by extracting the main part's text
 * with docx4j and by queries on process files and file versions.
 */
package com.valdador.cuf.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.standin.Db;
import com.talrarex.standin.Host;
import com.talrarex.standin.TestArchive;
import com.talrarex.standin.TestDocuments;
import com.talrarex.standin.TestHost;
import com.valdador.cuf.template.WordTemplateService.OutputFormat;
import com.valdador.cuf.util.CufServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.docx4j.TextUtils;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WordTemplatesTest {

	@Before
	public void setUp() throws Exception {
		TestDocuments.create();
	}

	@After
	public void cleanUp() throws Exception {
		TestArchive.cleanUp();
	}

	/**
	 * Only the main document part is read, so header and footer text is not included.
	 */
	private static String text(WordprocessingMLPackage docx) throws Exception {
		java.io.StringWriter text = new java.io.StringWriter();
		TextUtils.extractText(docx.getMainDocumentPart().getJaxbElement(), text);
		return text.toString();
	}

	/**
	 * Counts the files linked to activity wfa_1 of process wfp_1.
	 */
	private static long documentsOfActivity() {
		return ((Number) Db.value(null, "select count(*) from pm_processfiles where processid='wfp_1' and activityid='wfa_1'")).longValue();
	}

	@Test
	public void generatesADocumentOfTheProcessFromATemplate() throws Exception {
		File output = File.createTempFile("wynik", ".docx");
		CufServiceFactory.getWordTemplateService().generateForProcess(output, TestDocuments.TEMPLATE, "wfp_1", OutputFormat.DOCX);
		String text = text(WordprocessingMLPackage.load(output));
		// Besides the filled placeholders, the text must hold the item values of the dynamic
		// table, e.g. Papier and Toner with 5 and 2.
		for (String expected : new String[] { "Klient: Firma Nowak, kwota: 1250", "Pozycje", "Ilości", "Papier", "Toner", "5", "2" }) {
			assertTrue(expected + " in " + text, text.contains(expected));
		}
		try {
			CufServiceFactory.getWordTemplateService().generateForProcess(output, "brak", "wfp_1", OutputFormat.DOCX);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Document template with name [brak] not found", e.getMessage());
		}
	}

	@Test
	public void theControllerArchivesAttachesAndDownloadsTheDocument() throws Exception {
		String query = "?template=" + TestDocuments.TEMPLATE + "&processId=wfp_1&activityId=wfa_1&documentClass="
				+ TestArchive.INVOICES + "&format=DOCX&attachToProcess=true";
		// The controller answers with JSON whose id must equal the file linked to wfa_1.
		Map<?, ?> info = new ObjectMapper().readValue(TestHost.request("wf_jan:haslo", "/api/cuf/template/word/" + query, null, null)
				.getInputStream(), Map.class);
		long id = ((Number) info.get("id")).longValue();
		assertEquals(id, ((Number) Db.value(null, "select fileid from pm_processfiles where activityid='wfa_1'")).longValue());
		assertTrue(Db.value(null, "select filename from pm_files where id=?", id).toString().endsWith("ar_wzor - Obieg faktur.docx"));

		// The download uses the same query with attachToProcess=true, so the test expects a second
		// file linked to the activity, giving two.
		HttpURLConnection download = TestHost.request("wf_jan:haslo", "/api/cuf/template/word/download" + query, null, null);
		byte[] bytes = download.getInputStream().readAllBytes();
		assertEquals("attachment; filename=\"ar_wzor - Obieg faktur.docx\"", download.getHeaderField("Content-Disposition"));
		assertTrue(text(WordprocessingMLPackage.load(new ByteArrayInputStream(bytes))).contains("Firma Nowak"));
		assertEquals(2, documentsOfActivity());
	}

	@Test
	public void theTaskAddsADocumentAndThenItsNewVersion() throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		values.put("processId", "wfp_1");
		values.put("activityId", "wfa_1");
		values.put("documentClass", TestArchive.INVOICES);
		values.put("template", TestDocuments.TEMPLATE);
		values.put("pdf", "true");
		values.put("addToProces", "true");
		values.put("saveAsNewVersion", "true");
		Host.runTool("com.valdador.cuf.automatictask.template.WordTemplateTask", values);
		// The second run with saveAsNewVersion adds version 2 of the same file instead of a new
		// link, so one link remains and the highest version is 2.
		Host.runTool("com.valdador.cuf.automatictask.template.WordTemplateTask", values);
		assertEquals(1, documentsOfActivity());
		assertEquals(2L, ((Number) Db.value(null, "select max(version) from pm_fileversions v join pm_files f on f.id=v.fileid"
				+ " where f.docclassid=?", TestArchive.classId(TestArchive.INVOICES))).longValue());
		// With pdf=true the stored file of version 2 is expected to end in .pdf.
		assertTrue(Db.value(null, "select systemfilename from pm_files f join pm_fileversions v on v.fileid=f.id where v.version=2"
				+ " and f.docclassid=?", TestArchive.classId(TestArchive.INVOICES)).toString().endsWith(".pdf"));
	}
}

package com.talrarex.CUF.util.extension.DocTemplates2Pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrarex.CUF.util.extension.ArchiveServices;
import com.talrarex.standin.Db;
import com.talrarex.standin.TestArchive;
import com.talrarex.standin.TestDocuments;
import com.talrarex.standin.TestTemplates;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.After;
import org.junit.Test;

public class PrepeareDocTest {

	@After
	public void cleanUp() throws Exception {
		TestArchive.cleanUp();
	}

	@Test
	public void fillsVariablesAndStaticTablesIntoAPdf() throws Exception {
		File template = TestTemplates.create(File.createTempFile("szablon", ".docx"));
		File output = File.createTempFile("wynik", ".pdf");
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("klient", "Firma Nowak");
		variables.put("kwota", 1250);
		Map<String, String> goods = new HashMap<String, String>();
		goods.put("t1c1", "Papier;Toner");
		goods.put("t1c2", "5;2");
		goods.put("t1c3", "12,50;199,00");
		List<Map<String, String>> tables = Arrays.asList(goods, null);

		File pdf = PrepeareDoc.prepeareWordDocument(template.getAbsolutePath(), output.getAbsolutePath(), variables, tables, "@", null,
				Arrays.asList(true, false), Arrays.asList(true, true));
		PDDocument document = PDDocument.load(pdf);
		String text = new PDFTextStripper().getText(document);
		document.close();
		for (String expected : new String[] { "Klient: Firma Nowak, kwota: 1250", "Naglowek Firma Nowak", "Stopka 1250", "Papier 5 12,50", "Toner 2 199,00" }) {
			assertTrue(expected + " in " + text, text.contains(expected));
		}
	}

	@Test
	public void savesTheDocumentOfAProcessInTheArchive() throws Exception {
		TestDocuments.create();
		String template = (String) Db.value(null, "select path from pm_doctemplates where name=?", TestDocuments.TEMPLATE);
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("variablesMarker", "@");
		options.put("documentDescription", "Zamówienie");
		options.put("documentIndices", new String[] { TestArchive.index(TestArchive.INVOICES, "numer") + "=Z/1" });
		long first = PrepeareDoc.createPdfAndSaveInArchive(template, TestArchive.INVOICES, "wfp_1", options);
		assertTrue(first > 0);
		assertTrue(ArchiveServices.GetDocument(String.valueOf(first)).getDocName().endsWith(".pdf"));
		assertEquals("Zamówienie", ArchiveServices.GetDocument(String.valueOf(first)).getDescr());
		assertEquals("Z/1", ArchiveServices.GetAllIndexesForDocument(String.valueOf(first)).get(0).getValue());

		options.put("documentNewVersion", "true");
		HashMap<String, String> mappings = new HashMap<String, String>();
		mappings.put("klient", "Inny klient");
		long second = PrepeareDoc.createDocAndSaveInArchive(template, TestArchive.INVOICES, mappings, null, options, false);
		assertEquals("2", ArchiveServices.GetVersionForFile(String.valueOf(second)));
		assertTrue(ArchiveServices.GetDocument(String.valueOf(second)).getDocName().endsWith(".docx"));

		options.remove("variablesMarker");
		assertEquals(Long.valueOf(-1), PrepeareDoc.createPdfAndSaveInArchive(template, TestArchive.INVOICES, mappings, null, options));
	}
}

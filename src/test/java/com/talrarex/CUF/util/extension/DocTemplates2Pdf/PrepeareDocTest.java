/*
 * Exercises PrepeareDoc and the Word template service by filling .docx templates with variables
 * and tables. The first test builds a template with a helper and checks the text of the rendered
 * PDF. The second assembles a template in docx4j markup, registers it for the workflow definition,
 * generates it for a process and inspects the resulting paragraphs and table cells. The third
 * saves generated documents into the archive, first as a new document and then as a version.
 * TestArchive.cleanUp runs after each test.
 */
package com.talrarex.CUF.util.extension.DocTemplates2Pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrarex.CUF.util.extension.ArchiveServices;
import com.talrarex.standin.Db;
import com.talrarex.standin.TestArchive;
import com.talrarex.standin.TestDocuments;
import com.talrarex.standin.TestTemplates;
import com.talrarex.standin.TestWorkflow;
import com.valdador.cuf.template.WordTemplateService.OutputFormat;
import com.valdador.cuf.util.CufServiceFactory;

import java.io.File;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.docx4j.TextUtils;
import org.docx4j.XmlUtils;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.Tr;
import org.junit.After;
import org.junit.Test;

public class PrepeareDocTest {

	@After
	public void cleanUp() throws Exception {
		TestArchive.cleanUp();
	}

	@Test
	public void fillsVariablesAndStaticTablesIntoAPdf() throws Exception {
		// The template is written by a helper into a fresh temporary .docx.
		File template = TestTemplates.create(File.createTempFile("szablon", ".docx"));
		File output = File.createTempFile("wynik", ".pdf");
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("klient", "Firma Nowak");
		variables.put("kwota", 1250);
		Map<String, String> goods = new HashMap<String, String>();
		// Keys name a table and a column, as in 't1c1'. A ';' separates the values of successive
		// rows, so 'Papier;Toner', '5;2' and the prices form the two rows checked below.
		goods.put("t1c1", "Papier;Toner");
		goods.put("t1c2", "5;2");
		goods.put("t1c3", "12,50;199,00");
		// The list holds one entry per table; the second entry is null.
		List<Map<String, String>> tables = Arrays.asList(goods, null);

		// '@' is the variable marker. Each boolean list holds one value per table, matching the
		// length of the tables list.
		File pdf = PrepeareDoc.prepeareWordDocument(template.getAbsolutePath(), output.getAbsolutePath(), variables, tables, "@", null,
				Arrays.asList(true, false), Arrays.asList(true, true));
		PDDocument document = PDDocument.load(pdf);
		String text = new PDFTextStripper().getText(document);
		document.close();
		// The expected strings include header and footer text, so variables must be replaced there
		// as well as in the body.
		for (String expected : new String[] { "Klient: Firma Nowak, kwota: 1250", "Naglowek Firma Nowak", "Stopka 1250", "Papier 5 12,50", "Toner 2 199,00" }) {
			assertTrue(expected + " in " + text, text.contains(expected));
		}
	}

	/**
	 * Extracts the plain text of a docx4j element, unwrapping a JAXBElement first, so rows and
	 * cells can be passed straight in.
	 */
	private static String text(Object element) throws Exception {
		StringWriter text = new StringWriter();
		TextUtils.extractText(XmlUtils.unwrap(element), text);
		return text.toString();
	}

	@Test
	public void fillsTablesAndVariablesAsWordProcessorsWriteThem() throws Exception {
		TestDocuments.create();
		Db.update(null, "insert into xpdl_datafields values (?, 'uwagi', 'Uwagi', 'STRING', null)", TestWorkflow.DEFINITION);
		// The PostgreSQL E'' literal puts a CR LF inside the value, and both lines must appear in
		// the generated text.
		Db.update(null, "insert into processvariables values ('wfp_1', 'uwagi', E'pierwsza linia\\r\\ndruga linia')");
		String w = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";
		String grid = "<w:tblGrid><w:gridCol w:w=\"3000\"/><w:gridCol w:w=\"3000\"/><w:gridCol w:w=\"3000\"/></w:tblGrid>";
		WordprocessingMLPackage pkg = WordprocessingMLPackage.createPackage();
		MainDocumentPart main = pkg.getMainDocumentPart();
		// '@uwagi@' names the process variable inserted above. The next paragraph contains an '@'
		// that is not a marker and must stay as written.
		main.addObject(XmlUtils.unmarshalString("<w:p " + w + "><w:r><w:t xml:space=\"preserve\">Uwagi: @uwagi@</w:t></w:r></w:p>"));
		main.addParagraphOfText("Kontakt: biuro@firma.pl");
		// The first table has a bookmark named 'pozycje' over its first row. The cells of that row
		// name an unknown field, 'pozycje' and 'ilosci', and the check below reads the generated
		// cells.
		main.addObject(XmlUtils.unmarshalString("<w:tbl " + w + ">" + grid + "<w:tr><w:bookmarkStart w:id=\"0\" w:name=\"pozycje\"/>"
				+ "<w:tc><w:p><w:r><w:t>@brak@</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>@pozycje@</w:t></w:r></w:p></w:tc>"
				+ "<w:tc><w:p><w:r><w:t>@ilosci@</w:t></w:r></w:p></w:tc><w:bookmarkEnd w:id=\"0\"/></w:tr><w:tr><w:tc><w:p><w:r><w:t>T</w:t>"
				+ "</w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>T</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>T</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"));
		// The second table has variables inside cells of rows with unequal cell counts; they are
		// replaced in place, giving 'Towar1250' followed by the client name.
		main.addObject(XmlUtils.unmarshalString("<w:tbl " + w + ">" + grid + "<w:tr><w:tc><w:p><w:r><w:t>Towar</w:t></w:r></w:p></w:tc>"
				+ "<w:tc><w:p><w:r><w:t>@kwota@</w:t></w:r></w:p></w:tc></w:tr><w:tr><w:tc><w:p><w:r><w:t>@klient@</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"));
		File template = File.createTempFile("ar_proba", ".docx");
		template.deleteOnExit();
		pkg.save(template);
		// Registers the template as 'ar_proba' for the fixture's definition, so generateForProcess
		// can find it by name.
		Db.update(null, "insert into pm_doctemplates (name, path, processdefinitionid) values ('ar_proba', ?, ?)", template.getAbsolutePath(),
				TestWorkflow.DEFINITION);

		File output = File.createTempFile("wynik", ".docx");
		CufServiceFactory.getWordTemplateService().generateForProcess(output, "ar_proba", "wfp_1", OutputFormat.DOCX);
		MainDocumentPart document = WordprocessingMLPackage.load(output).getMainDocumentPart();
		String body = text(document.getJaxbElement());
		assertTrue(body, body.contains("Uwagi: pierwsza linia") && body.contains("druga linia") && body.contains("Kontakt: biuro@firma.pl"));
		assertTrue(body, body.contains("Towar1250Firma Nowak"));
		// Row 1 of the first table is checked cell by cell; the '@brak@' cell comes out empty,
		// followed by 'Papier' and '5'.
		Tr row = (Tr) ((Tbl) XmlUtils.unwrap(document.getJAXBNodesViaXPath("//w:tbl", false).get(0))).getContent().get(1);
		assertEquals(Arrays.asList("", "Papier", "5"), Arrays.asList(text(row.getContent().get(0)).trim(),
				text(row.getContent().get(1)).trim(), text(row.getContent().get(2)).trim()));
	}

	@Test
	public void savesTheDocumentOfAProcessInTheArchive() throws Exception {
		TestDocuments.create();
		// The template path is read from the registration made by TestDocuments.
		String template = (String) Db.value(null, "select path from pm_doctemplates where name=?", TestDocuments.TEMPLATE);
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("variablesMarker", "@");
		options.put("documentDescription", "Zamówienie");
		// documentIndices uses the id-keyed 'indexId=value' form.
		options.put("documentIndices", new String[] { TestArchive.index(TestArchive.INVOICES, "numer") + "=Z/1" });
		long first = PrepeareDoc.createPdfAndSaveInArchive(template, TestArchive.INVOICES, "wfp_1", options);
		assertTrue(first > 0);
		assertTrue(ArchiveServices.GetDocument(String.valueOf(first)).getDocName().endsWith(".pdf"));
		assertEquals("Zamówienie", ArchiveServices.GetDocument(String.valueOf(first)).getDescr());
		assertEquals("Z/1", ArchiveServices.GetAllIndexesForDocument(String.valueOf(first)).get(0).getValue());

		// With documentNewVersion set, the next save produces version 2 of the first document.
		options.put("documentNewVersion", "true");
		HashMap<String, String> mappings = new HashMap<String, String>();
		mappings.put("klient", "Inny klient");
		// This overload takes explicit mappings instead of a process id; here the result is saved
		// as .docx.
		long second = PrepeareDoc.createDocAndSaveInArchive(template, TestArchive.INVOICES, mappings, null, options, false);
		assertEquals("2", ArchiveServices.GetVersionForFile(String.valueOf(second)));
		assertTrue(ArchiveServices.GetDocument(String.valueOf(second)).getDocName().endsWith(".docx"));

		// Without a variable marker the PDF save returns -1 instead of throwing.
		options.remove("variablesMarker");
		assertEquals(Long.valueOf(-1), PrepeareDoc.createPdfAndSaveInArchive(template, TestArchive.INVOICES, mappings, null, options));
	}
}

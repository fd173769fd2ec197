/*
 * Builds a small .docx with docx4j and saves it to the given file. The body holds paragraphs with
 * @-delimited placeholders, a three-column table and a two-column table whose first row holds
 * placeholders, and the section gets a default header and footer that each carry one placeholder.
 * The helpers row and table turn cell strings into WordprocessingML markup and unmarshal it into a
 * docx4j object, which create then adds to the main part.
 */
package com.talrarex.standin;

import java.io.File;

import org.docx4j.XmlUtils;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.FooterPart;
import org.docx4j.openpackaging.parts.WordprocessingML.HeaderPart;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.FooterReference;
import org.docx4j.wml.HdrFtrRef;
import org.docx4j.wml.HeaderReference;
import org.docx4j.wml.SectPr;

/**
 * A .docx template: variables @klient@ and @kwota@ in the body, @klient@ in the header and @kwota@ in the footer;
 * a static table (header Towar, Ilosc, Cena) and a dynamic table over the variables pozycje and ilosci.
 */
public class TestTemplates {

	/**
	 * Namespace declaration put on each root element unmarshalled from a string; without it the w:
	 * prefix in the markup cannot be resolved.
	 */
	private static final String W = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";

	/**
	 * Cell text goes into the markup unescaped, so it must not contain XML special characters such
	 * as < or &.
	 */
	private static String row(String... cells) {
		StringBuilder row = new StringBuilder("<w:tr>");
		for (String cell : cells) {
			row.append("<w:tc><w:p><w:r><w:t>").append(cell).append("</w:t></w:r></w:p></w:tc>");
		}
		return row.append("</w:tr>").toString();
	}

	/**
	 * Writes one gridCol per column, so the count should match the cells of each row, e.g.
	 * table(3, row(a, b, c)).
	 */
	private static Object table(int columns, String... rows) throws Exception {
		StringBuilder grid = new StringBuilder("<w:tblGrid>");
		for (int i = 0; i < columns; i++) {
			grid.append("<w:gridCol w:w=\"3000\"/>");
		}
		return XmlUtils.unmarshalString("<w:tbl " + W + "><w:tblPr><w:tblW w:w=\"0\" w:type=\"auto\"/></w:tblPr>" + grid
				+ "</w:tblGrid>" + String.join("", rows) + "</w:tbl>");
	}

	public static File create(File file) throws Exception {
		WordprocessingMLPackage pkg = WordprocessingMLPackage.createPackage();
		MainDocumentPart main = pkg.getMainDocumentPart();
		main.addParagraphOfText("Klient: @klient@, kwota: @kwota@");
		main.addObject(table(3, row("Towar", "Ilosc", "Cena")));
		main.addParagraphOfText("Pozycje:");
		main.addObject(table(2, row("@pozycje@", "@ilosci@"), row("T", "T")));

		HeaderPart header = new HeaderPart();
		header.setJaxbElement((org.docx4j.wml.Hdr) XmlUtils.unmarshalString("<w:hdr " + W + "><w:p><w:r><w:t>Naglowek @klient@</w:t></w:r></w:p></w:hdr>"));
		FooterPart footer = new FooterPart();
		footer.setJaxbElement((org.docx4j.wml.Ftr) XmlUtils.unmarshalString("<w:ftr " + W + "><w:p><w:r><w:t>Stopka @kwota@</w:t></w:r></w:p></w:ftr>"));
		// The header and footer parts are only used once a reference to them sits in the section
		// properties of the single section that createPackage makes; addTargetPart returns the
		// relationship whose id each reference carries.
		SectPr sectPr = pkg.getDocumentModel().getSections().get(0).getSectPr();
		HeaderReference headerReference = new HeaderReference();
		headerReference.setId(main.addTargetPart(header).getId());
		headerReference.setType(HdrFtrRef.DEFAULT);
		FooterReference footerReference = new FooterReference();
		footerReference.setId(main.addTargetPart(footer).getId());
		footerReference.setType(HdrFtrRef.DEFAULT);
		sectPr.getEGHdrFtrReferences().add(headerReference);
		sectPr.getEGHdrFtrReferences().add(footerReference);
		pkg.save(file);
		return file;
	}
}

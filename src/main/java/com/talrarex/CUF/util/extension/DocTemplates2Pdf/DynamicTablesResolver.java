/*
 * Decides, for each table in a docx4j main document part, whether it is a dynamic table and
 * whether it is headerless. getTables finds every w:tbl node by XPath, unwraps it to a Tbl, and
 * builds one TableInfo per table. A table qualifies only with exactly two rows: a first-row cell
 * whose whole text is wrapped in @...@ marks a column, and the cell below it decides the flags.
 * Row and cell lists come from getContent, which keeps only items that unwrap to the requested
 * type.
 */
package com.talrarex.CUF.util.extension.DocTemplates2Pdf;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.docx4j.TextUtils;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.wml.ContentAccessor;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.Tc;
import org.docx4j.wml.Tr;

class DynamicTablesResolver {

	/**
	 * Any other row count leaves both flags false; for example, a three-row table with tokens is
	 * reported as not dynamic.
	 */
	private static final int DYNAMI_TABLE_ROW_COUNT = 2;
	private static final String REQUIRE_CELL_CONTENT = "T";
	private static final String HEADERLESS_MARK = "H";

	public List<TableInfo> getTables(MainDocumentPart documentPart) throws Exception {
		List<TableInfo> tablesInfo = new ArrayList<>();
		List<Tbl> tables = findTables(documentPart);
		for (Tbl table : tables) {
			tablesInfo.add(getTableInfo(table));
		}
		return tablesInfo;
	}
	
	private List<Tbl> findTables(MainDocumentPart documentPart) throws Exception {
		List<Tbl> tables = new ArrayList<>();
		List<Object> nodes = documentPart.getJAXBNodesViaXPath("//w:tbl", false);
		for (Object node : nodes) {
			if (node instanceof JAXBElement<?>) {
				Object value = ((JAXBElement<?>) node).getValue();
				if (value instanceof Tbl) {
					tables.add((Tbl) value);
				}
			}
		}
		return tables;
	}

	private TableInfo getTableInfo(Tbl table) throws Exception {
		TableInfo info = new TableInfo();
		info.setDynamic(false);
		info.setHeaderless(false);
		
		List<Tr> rows = getRows(table);
		if (rows.size() != DYNAMI_TABLE_ROW_COUNT) {
			return info;
		}
		
		List<Tc> frCells = getCells(rows.get(0));
		List<Tc> srCells = getCells(rows.get(1));
		// The loop stops at the shorter row so that uneven cell counts cannot overrun. Flags are
		// only ever set to true, so if one column says "H" the table stays headerless even if a
		// later column says "T".
		for (int i = 0; i < frCells.size() && i < srCells.size(); i++) {
			if (containsToken(frCells.get(i))) {
				if (contentEquals(srCells.get(i), HEADERLESS_MARK)) {
					info.setDynamic(true);
					info.setHeaderless(true);
				} else if (contentEquals(srCells.get(i), REQUIRE_CELL_CONTENT)) {
					info.setDynamic(true);
				}
			}
		}
		
		return info;
	}

	private boolean containsToken(Tc cell) {
		// matches() needs the entire text to fit: "@items@" passes but " @items@" does not. The
		// dot skips line breaks, so a token cell holding several paragraphs may fail.
		return getCellText(cell).matches("@(.*)@");
	}
	
	private boolean contentEquals(Tc cell, String string) {
		return getCellText(cell).equals(string);
	}
	
	private String getCellText(Tc cell) {
		try {
			StringWriter content = new StringWriter();
			TextUtils.extractText(cell, content);
			return content.toString();
		} catch (Exception e) {
			// If extraction fails the text is empty, which matches neither the token pattern nor
			// "H"/"T", so the cell counts as unmarked.
			return "";
		}
	}

	private List<Tr> getRows(Tbl table) {
		return getContent(table, Tr.class);
	}
	
	private List<Tc> getCells(Tr row) {
		return getContent(row, Tc.class);
	}

	private <T> List<T> getContent(ContentAccessor element, Class<T> type) {
		List<T> content = new ArrayList<>();
		// Items that cannot be unwrapped are dropped, so list positions count only real rows or
		// cells; column i in both rows means the i-th actual cell.
		for (Object item : element.getContent()) {
			try {
				content.add(unwrap(item, type));
			} catch (IllegalStateException e) {
				// zakladki, znaczniki sprawdzania pisowni, kontrolki tresci - pomijane
			}
		}
		return content;
	}

	@SuppressWarnings("unchecked")
	private <T> T unwrap(Object object, Class<T> type) {
		// Accepts the object itself, or the value of a JAXBElement whose declared type fits.
		if (type.isAssignableFrom(object.getClass())) {
			return (T) object;
		}
		if (object instanceof JAXBElement<?>) {
			JAXBElement<?> element = (JAXBElement<?>) object;
			if (type.isAssignableFrom(element.getDeclaredType())) {
				return (T) element.getValue();
			}
		}
		// getContent relies on this exception to skip the item, so the exception type must stay
		// IllegalStateException.
		throw new IllegalStateException("Cannot extract object of type" + type.getName() + " from [" + object + "]");
	}
}

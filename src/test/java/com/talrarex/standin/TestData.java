package com.talrarex.standin;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/** Data that tests make: workbooks, and the messages of a log */
public class TestData {

	/** Adds a sheet: a header row, then the rows (String or Double values) */
	public static void sheet(Workbook wb, String name, Collection<String> headers, Object[][] rows) {
		Sheet sheet = wb.createSheet(name);
		addRow(sheet, 0, headers.toArray());
		for (int r = 0; r < rows.length; r++) {
			addRow(sheet, r + 1, rows[r]);
		}
	}

	public static void addRow(Sheet sheet, int index, Object... values) {
		Row row = sheet.createRow(index);
		for (int i = 0; i < values.length; i++) {
			if (values[i] instanceof String) {
				row.createCell(i).setCellValue((String) values[i]);
			} else if (values[i] != null) {
				row.createCell(i).setCellValue((Double) values[i]);
			}
		}
	}

	/** Writes the workbook to a temporary file; returns its path */
	public static String save(Workbook wb, String suffix) throws Exception {
		File file = File.createTempFile("test", suffix);
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			wb.write(out);
		}
		return file.getAbsolutePath();
	}

	/** The messages logged from now on to the logger (the root logger: "") until {@link #release(String)} */
	public static List<String> capture(String loggerName) {
		final List<String> messages = new ArrayList<String>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				messages.add(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		appender.setName("test-capture");
		logger(loggerName).addAppender(appender);
		return messages;
	}

	public static void release(String loggerName) {
		logger(loggerName).removeAppender("test-capture");
	}

	private static Logger logger(String name) {
		return name.isEmpty() ? Logger.getRootLogger() : Logger.getLogger(name);
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.util;

import com.valdador.pwfl.archive.DocumentClassActionFinder;
import com.valdador.pwfl.archive.DocumentClassIndexFinder;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.FileFinder;

/** The platform's finders (beans of its Spring context) */
public class FinderFactory {

	public static DocumentClassActionFinder getDocumentClassActionFinder() {
		return SpringContext.getBean(DocumentClassActionFinder.class);
	}

	public static DocumentClassIndexFinder getDocumentClassIndexFinder() {
		return SpringContext.getBean(DocumentClassIndexFinder.class);
	}

	public static DocumentFinder getDocumentFinder() {
		return SpringContext.getBean(DocumentFinder.class);
	}

	public static FileFinder getFileFinder() {
		return SpringContext.getBean(FileFinder.class);
	}
}

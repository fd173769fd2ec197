/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

/** An action of a document class (pm_docclassactions) */
public class DocumentClassAction {

	private final String name;

	public DocumentClassAction(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

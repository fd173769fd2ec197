/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database;

/** A document template (a row of pm_doctemplates) */
public class DocumentTemplateTable {

	private final String templateName;
	private final String templatePath;

	public DocumentTemplateTable(String templateName, String templatePath) {
		this.templateName = templateName;
		this.templatePath = templatePath;
	}

	public String getTemplateName() {
		return templateName;
	}

	public String getTemplatePath() {
		return templatePath;
	}
}

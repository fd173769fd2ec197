/*
 * Holds the request parameters for the template endpoints, bound by Spring from the query string.
 * The output format starts as PDF, so a request that sends no format still gets a PDF.
 */
package com.valdador.cuf.web.dto.template;

import com.valdador.cuf.template.WordTemplateService.OutputFormat;

public class WordTemplateForm {

	private String template;
	private String processId;
	private String activityId;
	/**
	 * Read only by the download endpoint; the root endpoint archives regardless.
	 */
	private boolean attachToArchive;
	/**
	 * Passed through to archiveAndAttachToProcess, and on download it also triggers archiving by
	 * itself.
	 */
	private boolean attachToProcess;
	/**
	 * Passed through to archiveAndAttachToProcess unchanged.
	 */
	private boolean newVersion;
	private String documentClass;
	/**
	 * Unless a request sets it, this stays PDF.
	 */
	private OutputFormat format = OutputFormat.PDF;
	
	public String getTemplate() {
		return template;
	}
	public void setTemplate(String template) {
		this.template = template;
	}
	public String getProcessId() {
		return processId;
	}
	public void setProcessId(String processId) {
		this.processId = processId;
	}
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public boolean isAttachToArchive() {
		return attachToArchive;
	}
	public boolean isAttachToProcess() {
		return attachToProcess;
	}
	public boolean isNewVersion() {
		return newVersion;
	}
	public void setNewVersion(boolean newVersion) {
		this.newVersion = newVersion;
	}
	public void setAttachToArchive(boolean attachToArchive) {
		this.attachToArchive = attachToArchive;
	}
	public void setAttachToProcess(boolean attachToProcess) {
		this.attachToProcess = attachToProcess;
	}
	public String getDocumentClass() {
		return documentClass;
	}
	public void setDocumentClass(String documentClass) {
		this.documentClass = documentClass;
	}
	public OutputFormat getFormat() {
		return format;
	}
	/**
	 * A null value here makes the service take its non-PDF rendering path.
	 */
	public void setFormat(OutputFormat format) {
		this.format = format;
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive.util;

import java.io.InputStream;
import java.util.Map;

/** What a new file of the archive is: class, name, content, user, description, indexes, process and activity */
public class DocumentDefinition {

	private Long documentClassId;
	private String fileName;
	private String description;
	private String userName;
	private Map<Long, Object> indexes;
	private InputStream inputStream;
	private boolean saveAsNewVersion;
	private String processId;
	private String activityId;

	public Long getDocumentClassId() {
		return documentClassId;
	}

	public void setDocumentClassId(Long documentClassId) {
		this.documentClassId = documentClassId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Map<Long, Object> getIndexes() {
		return indexes;
	}

	public void setIndexes(Map<Long, Object> indexes) {
		this.indexes = indexes;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public boolean isSaveAsNewVersion() {
		return saveAsNewVersion;
	}

	public void setSaveAsNewVersion(boolean saveAsNewVersion) {
		this.saveAsNewVersion = saveAsNewVersion;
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
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import java.io.File;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/** A file of the archive (pm_files), in the folder of its document class */
@Entity
@Table(name = "pm_files")
public class WfFile {

	@Id
	private long id;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "docclassid")
	private DocumentClass documentClass;
	@OneToOne(mappedBy = "file", fetch = FetchType.EAGER)
	private WfFileVersion version;
	@Column(name = "filename")
	private String fileName;
	@Column(name = "systemfilename")
	private String systemFileName;
	private String path;
	private String description;
	private String uploader;
	@Column(name = "filedate")
	private Date fileDate;
	private Long size;
	private boolean compressed;
	private boolean encrypted;
	@Column(name = "cipheralgorithm")
	private String cipherAlgorithm;
	@Column(name = "cipherkey")
	private String cipherKey;

	public long getId() {
		return id;
	}

	public DocumentClass getDocumentClass() {
		return documentClass;
	}

	public WfFileVersion getVersion() {
		return version;
	}

	public String getFileName() {
		return fileName;
	}

	public String getSystemFileName() {
		return systemFileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** The path and name of the file on disk */
	public String getFullPath() {
		return path + systemFileName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUploader() {
		return uploader;
	}

	public Date getFileDate() {
		return fileDate;
	}

	/** The size of the file on disk when it is there (the content is written after the record) */
	public Long getSize() {
		File file = new File(getFullPath());
		return file.isFile() ? Long.valueOf(file.length()) : size;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public String getCipherAlgorithm() {
		return cipherAlgorithm;
	}

	public String getCipherKey() {
		return cipherKey;
	}
}

/*
 * Plain data holder for one archive document as the archive service sends and receives it: file
 * and document ids, names, extension, upload details, version, state, class and raw content. Every
 * field has a plain getter and setter, and nothing is checked or derived, so callers fill and read
 * it field by field.
 */
package com.talrarex.CUF.util.objects;

/**
 * Dokument archiwum z indeksami klasy i zawartoscia (przesylany przez usluge ArchiveServices)
 */
public class PlusWorkflowDocument {

	/**
	 * fileId is primitive, so an unset document reads as 0, while size, docClassId and docId are
	 * boxed and read as null until set.
	 */
	private long fileId;
	private String docName;
	private String orgDocName;
	private String ext;
	private String descr;
	private String uploader;
	/**
	 * The compression and encryption flags are kept as strings, not booleans, so callers compare
	 * the text themselves.
	 */
	private String isCompressed;
	private String isEncrypted;
	private String cipherAlgorithm;
	private String cipherKey;
	/**
	 * The upload date is kept as text, and no format is enforced here.
	 */
	private String uploadDate;
	private Long size;
	/**
	 * The version is a string, matching the string-typed version results of the archive service.
	 */
	private String version;
	private String comment;
	private String state;
	private byte[] bytes;
	private String docClassName;
	private Long docClassId;
	private Long docId;

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getOrgDocName() {
		return orgDocName;
	}

	public void setOrgDocName(String orgDocName) {
		this.orgDocName = orgDocName;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public String getIsCompressed() {
		return isCompressed;
	}

	public void setIsCompressed(String isCompressed) {
		this.isCompressed = isCompressed;
	}

	public String getIsEncrypted() {
		return isEncrypted;
	}

	public void setIsEncrypted(String isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public String getCipherAlgorithm() {
		return cipherAlgorithm;
	}

	public void setCipherAlgorithm(String cipherAlgorithm) {
		this.cipherAlgorithm = cipherAlgorithm;
	}

	public String getCipherKey() {
		return cipherKey;
	}

	public void setCipherKey(String cipherKey) {
		this.cipherKey = cipherKey;
	}

	public String getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(String uploadDate) {
		this.uploadDate = uploadDate;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * The caller's array is stored without copying, and getBytes returns that same array, so
	 * changes made through either side show up in the other.
	 */
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getDocClassName() {
		return docClassName;
	}

	public void setDocClassName(String docClassName) {
		this.docClassName = docClassName;
	}

	public Long getDocClassId() {
		return docClassId;
	}

	public void setDocClassId(Long docClassId) {
		this.docClassId = docClassId;
	}

	public Long getDocId() {
		return docId;
	}

	public void setDocId(Long docId) {
		this.docId = docId;
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/** The version of a file within its document (pm_fileversions); newestFile is the document's newest file */
@Entity
@Table(name = "pm_fileversions")
public class WfFileVersion {

	@Id
	private Long id;
	@OneToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "fileid")
	private WfFile file;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "newestfileid")
	private WfFile newestFile;
	private Long version;
	private String comment;
	private String state;

	public WfFile getFile() {
		return file;
	}

	public WfFile getNewestFile() {
		return newestFile;
	}

	public Long getVersion() {
		return version;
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
}

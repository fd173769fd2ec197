/*
 * Wraps the file of an archive document and exposes its id, file name and document class name.
 */
package com.talrarex.CUF.util.objects;

import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;

/**
 * Plik dokumentu wraz z klasa dokumentow
 */
public class ExtendedFile {

	private final WfFile file;

	/**
	 * Only the document's file is kept, so a null file makes every getter throw.
	 */
	public ExtendedFile(WfDocument document) {
		this.file = document.getFile();
	}

	public long getFileId() {
		return file.getId();
	}

	public String getFileName() {
		return file.getFileName();
	}

	public String getDocumentClassName() {
		return file.getDocumentClass().getName();
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.util;

import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.FileService;

/** The platform's services (beans of its Spring context) */
public class ServiceFactory {

	public static ArchiveStorageService getArchiveStorageService() {
		return SpringContext.getBean(ArchiveStorageService.class);
	}

	public static DocumentClassService getDocumentClassService() {
		return SpringContext.getBean(DocumentClassService.class);
	}

	public static DocumentTemplateService getDocumentTemplateService() {
		return SpringContext.getBean(DocumentTemplateService.class);
	}

	public static DocumentService getDocumentService() {
		return SpringContext.getBean(DocumentService.class);
	}

	public static DocumentClassActionService getDocumentClassActionService() {
		return SpringContext.getBean(DocumentClassActionService.class);
	}

	public static FileService getFileService() {
		return SpringContext.getBean(FileService.class);
	}
}

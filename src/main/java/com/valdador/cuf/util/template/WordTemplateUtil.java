/*
 * Stores a generated file in the document archive for a workflow process and then runs the process
 * actions of its document class for a new-document event. With attaching on, the file either goes
 * in as a new version of an existing document or as a new document attached to an activity;
 * otherwise it is only added. Each path builds its DocumentDefinition through getDocDefiniton,
 * whose file name is read inside a Shark transaction. The caller's file is opened as a stream here
 * and closed in finally, so the services must read it before returning.
 */
package com.valdador.cuf.util.template;

import com.talrarex.util.SharkFunctions;
import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.cuf.template.WordTemplateService.OutputFormat;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.language.LanguageUtils;
import com.valdador.pwfl.transaction.support.SharkTransactionCallback;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.springframework.transaction.TransactionStatus;

public class WordTemplateUtil {

	/**
	 * Fetched once when the class loads and shared by every call.
	 */
	private static DocumentService documentService = ServiceFactory.getDocumentService();
	private static DocumentClassService docClassService = ServiceFactory.getDocumentClassService();
	private static DocumentClassActionService docClassActionService = ServiceFactory.getDocumentClassActionService();
	
	public static WfDocument archiveAndAttachToProcess(
			final File document, 
			final String processId, 
			final String activityId, 
			final String documentClass, 
			final String template, 
			final OutputFormat format,
			final boolean attachToProcess,
			final boolean saveAsNewVersion) throws Exception {
		
		WfDocument doc = null;
		if (attachToProcess){
			doc = WordTemplateUtil.attachToProcess(document, processId, activityId, template, documentClass, format, saveAsNewVersion);
		} else {
			InputStream is = new FileInputStream(document);
			try {
				DocumentDefinition definition = WordTemplateUtil.getDocDefiniton(processId, template, documentClass, format, is);
				doc = documentService.addDocument(definition);
			} finally {
				IOUtils.closeQuietly(is);
			}
		}
		// Runs on both branches, including when an existing document was checked in as a new
		// version, so the event also fires for that document.
		docClassActionService.executeProcessActions(doc, DocumentEventTypes.NEW_DOCUMENT_IN_PROCESS, processId, activityId);
		return doc;
	}
	
	public static WfDocument attachToProcess(File f, String process, String activity, String template, String docClass, OutputFormat format, boolean saveAsNewVersion) throws Exception {
		InputStream is = new FileInputStream(f);
		try {
			DocumentDefinition definition = WordTemplateUtil.getDocDefiniton(process, template, docClass, format, is);
			if (saveAsNewVersion) {
				DocumentFinder finder = FinderFactory.getDocumentFinder();
				List<WfDocument> documents = finder.getDocumentsFromActivity(process, activity, "documentClass");
				FileService service = ServiceFactory.getFileService();
				// a new version is stored only when exactly one document of the class is attached
				WfDocument doc = getSingleDocument(documents, docClass);
				if (doc != null) {
					// Checks the new content into the existing document's file and returns that
					// same document without attaching it again.
					service.checkIn(definition, doc.getFile().getId(), null);
					return doc;
				}
			}
			// Reached when versioning is off or getSingleDocument found zero or several matches.
			WfDocument doc = documentService.addDocument(definition);
			documentService.attachDocumentToProcess(doc, "admin", process, activity);
			return doc;
		} finally {
			IOUtils.closeQuietly(is);
		}
	}
	
	private static DocumentDefinition getDocDefiniton(String process, String template, String docClass, OutputFormat format, InputStream is) {
		DocumentDefinition definition = new DocumentDefinition();
		String fileName = getFileName(process, template, format);
		// Looks up the class by name and keeps only its id, so the name must match a document
		// class.
		definition.setDocumentClassId(docClassService.getDocumentClass(docClass).getId());
		definition.setFileName(fileName);
		definition.setUserName("admin");
		definition.setDescription(docClass);
		definition.setInputStream(is);
		return definition;
	}
	
	public static String getFileName(final String processId, final String template, final OutputFormat format) {
		SharkTransactionTemplate tx = new SharkTransactionTemplate();
		try {
			return tx.execute(new SharkTransactionCallback<String>() {
				@Override
				public String doInSharkTransaction(SharkTransaction t, TransactionStatus ts) throws Exception {
					// For template "Offer", process name "Order #12" and a format whose toString
					// is "PDF", this builds "Offer - Order #12.pdf".
					String name = WordTemplateUtil.getFileName(t, processId, template) + "."+ format.toString().toLowerCase();
					// Every character other than whitespace, letters, digits, dot and hyphen
					// becomes an underscore, so the example becomes "Offer - Order _12.pdf".
					return name.replaceAll("[^\\sa-zA-Z0-9.-]", "_");
				}
			});
		} catch (Exception e) {
			// Wraps any checked exception from the transaction so callers such as getDocDefiniton
			// need not declare it.
			throw new IllegalStateException(e);
		}
	}
	
	private static String getFileName(SharkTransaction t, String processId, String template) throws Exception {
		WfProcess process = SharkFunctions.getWfProcess(t, processId);
		String processDefId = SharkFunctions.getProcessDefId(t, processId);
		// The process name comes from LanguageUtils, given the raw process name and its definition
		// id.
		String processName = LanguageUtils.getProcessName(process.name(t), processDefId);
		return template +" - "+ processName;
	}
	
	private static WfDocument getSingleDocument(List<WfDocument> documents, String className) {
		WfDocument document = null;
		for (WfDocument doc : documents) {
			// Matches on the class name of the document's file, not on the document itself.
			if (doc.getFile().getDocumentClass().getName().equals(className)) {
				if (document == null) {
					document = doc;
				} else {
					// A second match ends the search with null, so duplicates count as no
					// document.
					return null;
				}
			}
		}
		// Null when nothing matched; for matches [A] it returns A, for [A, B] it never reaches
		// here.
		return document;
	}
}

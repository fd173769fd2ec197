/*
 * Declares the operations of the archive web service as fourteen pairs. Each pair has a plain form
 * and a WithDomain form that takes the same arguments with a domain inserted straight after the
 * password. Every call carries the user name and password, so each operation authenticates on its
 * own. Ids, sizes and page counts travel as strings, and files travel as byte arrays.
 */
package com.talrarex.services.CUF;

import com.talrarex.CUF.util.objects.DocumentVersions;
import com.talrarex.CUF.util.objects.PlusWorkflowDocument;

/**
 * Usluga sieciowa archiwum (ArchiveServices, przestrzen nazw http://CUF.services.talrarex.com).
 * Kazda operacja ma postac z domena logowania (WithDomain).
 */
public interface IArchiveServices {

	/**
	 * Login check only; it returns a boolean and no document data.
	 */
	boolean ValidateLogin(String userName, String password);

	boolean ValidateLoginWithDomain(String userName, String password, String domain);

	/**
	 * The indexes are passed as a string array, and newVersion is a string, not a boolean.
	 */
	int SaveIndeciesInArchive(String userName, String password, String docClassId, String fileId, String[] asIndicies, String newVersion);

	int SaveIndeciesInArchiveWithDomain(String userName, String password, String domain, String docClassId, String fileId, String[] asIndicies, String newVersion);

	/**
	 * The file content goes as abFile, while its path, size, page count, description and OCR text
	 * are passed separately as strings.
	 */
	int SaveDocumentInArchive(String userName, String password, String docClassId, String sFilePath, String sSize, String sPageCount, String sDescription, String sOCRContent, byte[] abFile);

	int SaveDocumentInArchiveWithDomain(String userName, String password, String domain, String docClassId, String sFilePath, String sSize, String sPageCount, String sDescription, String sOCRContent, byte[] abFile);

	/**
	 * Document classes and their indexes come back as a single string, which callers must parse.
	 */
	String GetArchiveDocClasses(String userName, String password);

	String GetArchiveDocClassesWithDomain(String userName, String password, String domain);

	String GetArchiveDocClassIndecies(String userName, String password, String docClassId);

	String GetArchiveDocClassIndeciesWithDomain(String userName, String password, String domain, String docClassId);

	int DeleteFile(String userName, String password, String fileId);

	int DeleteFileWithDomain(String userName, String password, String domain, String fileId);

	/**
	 * The class is named by its name here, not by its id, unlike the save operations.
	 */
	String DoesDocumentExistInDocClass(String userName, String password, String sClassName, String[] indexes);

	String DoesDocumentExistInDocClassWithDomain(String userName, String password, String domain, String sClassName, String[] indexes);

	String GetVersionForFile(String userName, String password, String fileId);

	String GetVersionForFileWithDomain(String userName, String password, String domain, String fileId);

	/**
	 * sFrom and sTo bound the search as strings, next to the index values.
	 */
	String FindDocuments(String userName, String password, String sClassName, String sFrom, String sTo, String[] indexes);

	String FindDocumentsWithDomain(String userName, String password, String domain, String sClassName, String sFrom, String sTo, String[] indexes);

	/**
	 * copyIndexes is passed as a string rather than a boolean.
	 */
	boolean MoveDocumentBetweenDocClasses(String userName, String password, String fileId, String destDocClassName, String copyIndexes);

	boolean MoveDocumentBetweenDocClassesWithDomain(String userName, String password, String domain, String fileId, String destDocClassName, String copyIndexes);

	/**
	 * Returns the full document object, including its content bytes and class data.
	 */
	PlusWorkflowDocument GetDocument(String userName, String password, String fileId);

	PlusWorkflowDocument GetDocumentWithDomain(String userName, String password, String domain, String fileId);

	/**
	 * Returns every version of the file wrapped in one DocumentVersions object.
	 */
	DocumentVersions GetAllDocumentVersions(String userName, String password, String fileId);

	DocumentVersions GetAllDocumentVersionsWithDomain(String userName, String password, String domain, String fileId);

	boolean UpdateDocumentContent(String userName, String password, String fileId, byte[] bytes);

	boolean UpdateDocumentContentWithDomain(String userName, String password, String domain, String fileId, byte[] bytes);

	/**
	 * Stores new content under an existing file id given as sFileId.
	 */
	int SaveAsNewVersion(String userName, String password, String sFileId, String sFileName, String sPageCount, String sDescription, String sOCRContent, byte[] bytes);

	int SaveAsNewVersionWithDomain(String userName, String password, String domain, String sFileId, String sFileName, String sPageCount, String sDescription, String sOCRContent, byte[] bytes);
}

/*
 * Exposes the document archive as web-service style operations that authenticate a caller, check
 * document-class rights and then read or change archived files, indexes and versions. Every
 * operation has a variant without a domain that passes an empty or null domain to its WithDomain
 * counterpart, where the work happens. Each WithDomain method first calls ValidateLoginWithDomain;
 * operations that write, delete or move a document also call hasRight, and username() builds the
 * domain-qualified login used for rights and ownership. Results are negative int status codes,
 * delimited strings, or null or empty values on failure, because exceptions are logged and never
 * thrown to the caller. Persistence and storage are delegated to DBManagement,
 * FileVersionsManager, ArchiveServices and the FileService bean.
 */
package com.talrarex.services.CUF;

import com.talrarex.CUF.util.extension.ArchiveServices;
import com.talrarex.CUF.util.objects.DocumentVersions;
import com.talrarex.CUF.util.objects.PlusWorkflowDocument;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.DomainTable;
import com.talrarex.database.IndexTable;
import com.talrarex.database.files.FileVersions;
import com.talrarex.database.files.FileVersionsAccess;
import com.talrarex.database.files.FileVersionsManager;
import com.talrarex.database.files.Files;
import com.talrarex.database.files.FilesManager;
import com.talrarex.ini.INIFile;
import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.AuthenticationInterceptor;
import com.talrarex.security.authentication.Authenticator;
import com.talrarex.security.authentication.LdapAuthenticator;
import com.talrarex.security.authentication.SharkAuthenticator;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocumentData;
import com.talrarex.util.FullTextSearch.IndexFiles;
import com.talrarex.util.PlusWorkflow;
import com.talrarex.util.Tools;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.FileSaver;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.enhydra.shark.Shark;

/**
 * Holds no instance state, so one instance can serve concurrent calls; only the static logger and
 * status codes are shared.
 */
public class ArchiveServicesImpl implements IArchiveServices {
    public static Logger log = Logger.getLogger(ArchiveServicesImpl.class);

    public static int CONST_INT_WS_OK = 0;               // WEB Service - wykonane poprawnie
    public static int CONST_INT_WS_IP_ERROR = -1;
    /**
     * Returned by the int-valued operations when ValidateLoginWithDomain fails, before any right
     * check or database work.
     */
    public static int CONST_INT_WS_LOGIN_ERROR = -2;
    public static int CONST_INT_WS_AUTHORIZATION_ERROR = -3;          // WEB Service - brak autoryzacji
    public static int CONST_INT_WS_UNKNOWN_ERROR = -4;          // WEB Service - nieznany błąd
    public static int CONST_INT_WS_REMOVE_DOCUMENT_ERROR = -5;	//nie usunieto dokumentu z klasy
    public static int CONST_INT_WS_NO_DOCUMENT_ERROR = -6;	//dokument nie istnieje w klasie

    @Override
    public boolean ValidateLogin(String userName, String password) {
        log.trace("************ ValidateLogin(userName=" + userName + ", password) ************");
        return ValidateLoginWithDomain(userName, password, null);
    }

    @Override
    public boolean ValidateLoginWithDomain(String userName, String password, String domain) {
        log.trace("************ ValidateLoginWithDomain(userName=" + userName + ", password, domain=" + domain + ") ************");
        boolean validateSuccess = false;

        try {
            log.debug("ValidateLoginWithDomain:" + userName + " " + domain);

            // The engine has to be configured before a Shark-based authenticator is built, so this
            // runs on every validation; it does nothing once the system reports itself configured.
            InitializeShark();

            Authenticator authenticator;

            //jesli nie ma podanej domeny to wykorzystujemy jedynie Plusworkflow
            if (StringUtils.isBlank(domain) || domain.compareToIgnoreCase("Plus Workflow") == 0
                    || domain.compareTo("plusworkflow") == 0) {
                // The spaced built-in name matches in any case, but the unspaced one matches only
                // in lower case, so any other spelling of it is treated as an LDAP domain name.
                WorkflowPrincipal principal = new WorkflowPrincipal(userName, password);
                authenticator = new SharkAuthenticator(principal, null, AuthenticationInterceptor.LoginType.PLUSWORKFLOW);
            } else {
                DBManagement dbManagement = new DBManagement();
                // The principal gets both the domain id and its name; a failed lookup or any
                // failure in the authenticator ends in the catch below and yields false rather
                // than an exception.
                DomainTable domainTable = dbManagement.getDomainByName(domain);

                WorkflowPrincipal principal = new WorkflowPrincipal(userName, password, domainTable.getId().toString(), domainTable.getDomainName());
                authenticator = new LdapAuthenticator(principal, null);
            }

            validateSuccess = authenticator.authenticate();

            log.debug("validateSuccess: " + validateSuccess);
            return validateSuccess;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Configures the engine once per process state: the check on isSystemConfigured makes later
     * calls cheap no-ops.
     */
    public void InitializeShark() {
        log.trace("************ InitializeShark() ************");
        if (!PlusWorkflow.isSystemConfigured()) {
            log.debug("InitializeShark:");
            // The INI path is relative, so it is resolved against the process working directory,
            // not the application's install location.
            String sINIFile = "..//conf//releaseConfig.ini";
            String sConfFile = "";
            File f = new File(sINIFile);
            INIFile objINI = null;
            // If the INI file is missing, sConfFile keeps its empty value and Shark.configure is
            // still called with it.
            if (f.exists()) {
                objINI = new INIFile(sINIFile);
                sConfFile = objINI.getStringProperty("Files", "SharkConfFile");
            }
            Shark.configure(sConfFile);
        }
    }

    /**
     * Delegates with an empty domain, so the caller is authenticated by the workflow engine and
     * used without a domain prefix.
     */
    @Override
    public int SaveIndeciesInArchive(String userName, String password, String docClassId,
                                     String fileId, String[] asIndicies, String newVersion) {
        log.trace("************ SaveIndeciesInArchive(userName=" + userName + ", password, docClassId=" + docClassId + ", fileId=" + fileId + ", String[], newVersion=" + newVersion + ") ************");
        return SaveIndeciesInArchiveWithDomain(userName, password, "", docClassId, fileId, asIndicies, newVersion);
    }

    @Override
    public int SaveIndeciesInArchiveWithDomain(String userName, String password, String domain, String docClassId, String fileId, String[] asIndicies, String newVersion) {
        log.trace("************ SaveIndeciesInArchiveWithDomain(userName=" +
                userName + ", password, domain=" + domain + ", docClassId=" + docClassId + ", fileId=" + fileId + ", String[], newVersion=" + newVersion + ") ************");
        // Login and right checks come before the try, so these early returns leave the logging
        // context untouched.
        if (!ValidateLoginWithDomain(userName, password, domain))
            return CONST_INT_WS_LOGIN_ERROR;
        if (!hasRight(userName, domain, docClassId))
            return CONST_INT_WS_AUTHORIZATION_ERROR;

        try {
            Date dt = new Date();
            // Tags every log line of this call with a timestamped label; the finally block pops it
            // again.
            NDC.push("SaveIndInArch_" + dt.toLocaleString());
            log.debug("SaveIndeciesInArchive: " + userName + ":" + docClassId + " fileId:" + fileId + " idx:" + asIndicies);
            log.debug("SaveIndeciesInArchive input values:");
            for (int i = 0; i < asIndicies.length; i++)
                log.debug("SaveIndeciesInArchive value [" + i + "]:" + asIndicies[i]);

            DBManagement dbManagement = new DBManagement();

            // The class record drives both the save and the full-text step further down.
            DocClassTable docClassTable = dbManagement.getDocClass(docClassId);

            HashMap hmMapping = new HashMap();
            // Each entry is decoded first and then split at the first '=' only, so "Code=A=B"
            // gives name "Code" and value "A=B"; an entry with no '=' yields one part and is
            // skipped without an error.
            for (int i = 0; i < asIndicies.length; i++) {
                String sIndex = Tools.decodeJavaUTF8String(asIndicies[i]);
                String[] sSet = sIndex.split("=", 2); //split z ograniczeniem max dwóch tablic powrotnych

                if (sSet.length == 2) {
                    // The text before '=' goes to getIndex, which the other methods here call with
                    // an index id; the returned type decides how the value is converted.
                    IndexTable index = dbManagement.getIndex(sSet[0]);

                    // Integer values: an empty value becomes 0 and "42" becomes 42L, but any text
                    // that is not a whole number throws, which aborts the whole call with -4.
                    if (index.getIndexType().compareToIgnoreCase("integer") == 0) {
                        Long LValue = null;

                        if (sSet[1].equalsIgnoreCase(""))
                            LValue = new Long(0);
                        else
                            LValue = new Long(sSet[1]);

                        hmMapping.put(sSet[0], LValue);
                    } else if (index.getIndexType().compareToIgnoreCase("float") == 0) {
                        Float FValue = null;

                        if (sSet[1].equalsIgnoreCase(""))
                            FValue = new Float(0);
                        else {
                            String sVariableValue = sSet[1].replaceAll("[\\\\]", "");
                            sVariableValue = sVariableValue.replaceAll("[,]", ".");
                            sVariableValue = sVariableValue.replaceAll("[ ]", "");

                            FValue = new Float(sVariableValue);
                        }

                        hmMapping.put(sSet[0], FValue);
                    } else if (index.getIndexType().compareToIgnoreCase("date") == 0) {
                        Date DValue = null;

                        if (sSet[1].equalsIgnoreCase(""))
                            DValue = new Date(0);
                        else {
                            try {
                                String sDate = sSet[1];
                                sDate = sDate.replaceAll("[\\\\]", "/");
                                sDate = sDate.replaceAll("[-]", "/");
                                sDate = sDate.replaceAll("[.]", "/");

                                long time = Date.parse(sDate);
                                DValue = new Date(time);
                            } catch (Exception e) {
                                DValue = new Date(0);
                            }
                        }

                        hmMapping.put(sSet[0], DValue);
                    } else {
                        String sValue = "";

                        if (sSet.length == 2)
                            sValue = sSet[1];

                        hmMapping.put(sSet[0], sValue);
                    }
                }
            }

            // Only NEWVERSION, ALLVERSIONS or TRUE, in any case, request a new version; any other
            // text saves the indexes on the current one, and a null argument throws and returns
            // -4.
            boolean bNewVersion = false;

            if (newVersion.equalsIgnoreCase("NEWVERSION") || newVersion.equalsIgnoreCase("ALLVERSIONS") || newVersion.equalsIgnoreCase("TRUE"))
                bNewVersion = true;

            // The file id travels in the same map as the indexes under the key "fileID", so an
            // index with exactly that name would be replaced.
            hmMapping.put("fileID", fileId);

            //** szyfrowanie pliku ****
            Tools.EncryptFile(fileId, docClassId);
            // The file is encrypted in place for its class before the archive save, so the save
            // and later full-text step see the encrypted file.
            Long iDocID;
            // saveIndexesOrNewVersion receives the domain-qualified login and returns the stored
            // record, whose document id is kept for the full-text entry.
            log.debug("SaveIndeciesInArchive saveIndexesOrNewVersion");

            //dodanie do archiwum
            iDocID = FileVersionsManager.saveIndexesOrNewVersion(Long.valueOf(fileId), username(userName, domain), docClassId, hmMapping,
                    docClassTable, bNewVersion).getDocumentId();

            log.debug("SaveIndeciesInArchive OK");

            //-----------jesli trzeba indeksujemy--------------
            if (docClassTable.getDocClassIndex().compareTo("true") == 0) {
                // Reached only when the class's index flag equals the lowercase text "true"
                // exactly; any other value skips full-text indexing.
                log.debug("Indeksowanie pełnotekstowe");
                FilesManager fm = new FilesManager();
                Files file = fm.GetFile(new Long(fileId));
                // If no file record exists for the id, the full-text step is skipped silently and
                // the call still returns 0.
                if (file != null) {
                    String sFullDirPath = file.getPath();
                    String newFileName = file.getName();
                    // The indexed path is the stored directory and file name joined with '/', and
                    // the entry carries file id, document id and class id.
                    IndexFiles.addFile(docClassTable.getDocClassIndexPath(), sFullDirPath + "/" + newFileName, fileId.toString(), String.valueOf(iDocID), docClassId);

                    // Advances a per-class sequence named after the class id once for each file
                    // sent to the full-text index; the value itself is not used here.
                    dbManagement.getNextSequenceValue("ssequencer_indexedfiles_" + docClassId);
                    log.debug("Indeksowanie pełnotekstowe OK");
                }
            }
            // Zero equals CONST_INT_WS_OK.
            return 0;
        } catch (Exception e) {
            // Only the message is logged, not the stack trace, and any failure after the checks
            // maps to -4.
            log.error(e.getLocalizedMessage());
            return CONST_INT_WS_UNKNOWN_ERROR;
        } finally {
            // remove() after pop() also drops the thread's diagnostic stack, which matters on
            // pooled service threads.
            NDC.pop();
            NDC.remove();
        }
    }

    /**
     * Delegates with an empty domain, so the file is recorded under the plain user name.
     */
    @Override
    public int SaveDocumentInArchive(String userName, String password, String docClassId,
                                     String sFilePath, String sSize, String sPageCount, String sDescription, String sOCRContent, byte[] abFile) {
        log.trace("************ SaveDocumentInArchive(userName=" + userName + ", password, docClassId=" + docClassId + ", sFilePath=" + sFilePath + ", sSize=" + sSize + ", sPageCount=" + sPageCount + ", sDescription=" + sDescription + ", sOCRContent=" + sOCRContent + ", byte[]) ************");
        return SaveDocumentInArchiveWithDomain(userName, password, "", docClassId, sFilePath, sSize, sPageCount, sDescription, sOCRContent, abFile);
    }

    @Override
    public int SaveDocumentInArchiveWithDomain(String userName, String password, String domain, String docClassId, String sFilePath, String sSize, String sPageCount, String sDescription, String sOCRContent, byte[] abFile) {
        log.trace("************ SaveDocumentInArchiveWithDomain(userName=" + userName + ", password, domain=" + domain + ", docClassId=" + docClassId + ", sFilePath=" + sFilePath + ", sSize=" + sSize + ", sPageCount=" + sPageCount + ", sDescription=" + sDescription + ", sOCRContent=" + sOCRContent + ", byte[]) ************");

        if (!ValidateLoginWithDomain(userName, password, domain))
            return CONST_INT_WS_LOGIN_ERROR;
        if (!hasRight(userName, domain, docClassId))
            return CONST_INT_WS_AUTHORIZATION_ERROR;
        // Stays -1 when the class has no storage device, so the method then returns -1 without
        // writing anything.
        Long lFileId = new Long(-1);

        try {
            Date dt = new Date();
            NDC.push("SaveDocumentInArchive_" + dt.toLocaleString());
            log.debug("SaveDocumentInArchive: " + userName + ":" + docClassId + " fileId:" + sFilePath);
            DBManagement dbm = new DBManagement();
            dbm.getDocClass(docClassId);

            ArchiveStorageService as = ServiceFactory.getArchiveStorageService();
            // The device lookup decides whether anything is stored; the empty String array is
            // passed as its second argument.
            Device device = as.getDeviceForDocumentClass(new Long(docClassId), new String[0]);

            if (device != null) {
                String sFullDirPath = Tools.GetFullDirPath(docClassId);

                File uploadedFile = new File(sFilePath);
                String sFileName = uploadedFile.getName();
                // The extension is the text after the last dot: "scan.v2.pdf" gives "pdf", and a
                // name without a dot gives the whole name.
                String[] sExt = sFileName.split("[.]");

                File uploadedDir = new File(sFullDirPath);
                File uploadedTempFile = null;

                try {
                    // Creating and at once deleting a temp file in the class directory makes a
                    // missing or unwritable directory fail here with IOException, which returns -4
                    // before any record is added.
                    uploadedTempFile = File.createTempFile("IMG", "." + sExt[sExt.length - 1], uploadedDir);
                    uploadedTempFile.delete();

                    try {
                        FileService fs = SpringContext.getBean(FileService.class);
                        FileSaver saver = fs.getFileSaver();
                        DocumentDefinition fd = new DocumentDefinition();
                        fd.setDocumentClassId(new Long(docClassId));
                        fd.setFileName(sFileName);
                        fd.setDescription(sDescription);
                        fd.setUserName(username(userName, domain));

                        // addFile registers the file in the archive and returns a WfFile whose id
                        // becomes the result and whose full path is where the bytes are written.
                        WfFile wfFile = saver.addFile(fd);
                        lFileId = wfFile.getId();

                        File outputFile = new File(wfFile.getFullPath());
                        FileOutputStream fos = new FileOutputStream(outputFile);
                        // The uploaded bytes are copied into buf and written in one call; the
                        // finally block closes the stream even if the write throws.
                        byte[] buf = new byte[abFile.length];
                        for (int i = 0; i < abFile.length; i++)
                            buf[i] = abFile[i];
                        try {
                            fos.write(buf, 0, abFile.length);
                        } finally {
                            fos.close();
                        }

                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                        // -4 is the value of CONST_INT_WS_UNKNOWN_ERROR.
                        return -4;
                    }

                } catch (IOException e1) {
                    log.error(e1.getMessage(), e1);
                    return -4;
                }
            }

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return -4;
        } finally {
            NDC.pop();
            NDC.remove();
        }

        // The Long id is narrowed with intValue, so only ids within the int range come back
        // unchanged.
        return lFileId.intValue();
    }

    /**
     * Delegates with an empty domain, so rights are checked for the plain user name.
     */
    @Override
    public String GetArchiveDocClasses(String userName, String password) {
        log.trace("************ GetArchiveDocClasses(userName=" + userName + ", password) ************");
        return GetArchiveDocClassesWithDomain(userName, password, "");
    }

    @Override
    public String GetArchiveDocClassesWithDomain(String userName, String password, String domain) {
        log.trace("************ GetArchiveDocClassesWithDomain(userName=" + userName + ", password, domain=" + domain + ") ************");
        String docClasses = "";
        if (!ValidateLoginWithDomain(userName, password, domain))
            return docClasses;

        log.debug("GetArchiveDocClasses:" + userName);
        try {
            log.debug("GetArchiveDocClasses:" + userName);

            InitializeShark();

            DBManagement dbm = new DBManagement();
            // Every class is loaded first and then filtered by right, so the order of the result
            // follows GetAllDocClasses.
            ArrayList alArchiveDocClass = dbm.GetAllDocClasses();

            ArrayList alOutDocClasses = new ArrayList();

            if (alArchiveDocClass != null) {
                for (int i = 0; i < alArchiveDocClass.size(); i++) {
                    DocClassTable docClassTable = (DocClassTable) alArchiveDocClass.get(i);

                    // The same rule as hasRight: a class is listed only when CheckRight returns 0
                    // or 1 for the domain-qualified login.
                    if (Authorization.CheckRight("System.Archive.DocClasses." + docClassTable.getId(), username(userName, domain), false) == 0 ||
                            Authorization.CheckRight("System.Archive.DocClasses." + docClassTable.getId(), username(userName, domain), false) == 1)
                        alOutDocClasses.add(docClassTable);
                }
            }

            for (int i = 0; i < alOutDocClasses.size(); i++) {
                DocClassTable docClassTable = (DocClassTable) alOutDocClasses.get(i);

                // Only the last pair omits the '$', so one class gives "3;Invoices" and none gives
                // an empty string.
                if (i != alOutDocClasses.size() - 1)
                    docClasses += docClassTable.getId() + ";" + docClassTable.getDocClassName() + "$";
                else
                    docClasses += docClassTable.getId() + ";" + docClassTable.getDocClassName();
            }
        } catch (Exception e) {
            // On failure the string is returned as built so far, which is empty unless the error
            // came during the join.
            log.error(e.getMessage(), e);
        }

        return docClasses;
    }

    /**
     * Delegates with an empty domain.
     */
    @Override
    public String GetArchiveDocClassIndecies(String userName, String password, String docClassId) {
        log.trace("************ GetArchiveDocClassIndecies(userName=" + userName + ", password, docClassId=" + docClassId + ") ************");
        return GetArchiveDocClassIndeciesWithDomain(userName, password, "", docClassId);
    }

    @Override
    public String GetArchiveDocClassIndeciesWithDomain(String userName, String password, String domain, String docClassId) {
        log.trace("************ GetArchiveDocClassIndeciesWithDomain(userName=" + userName + ", password, domain=" + domain + ", docClassId=" + docClassId + ") ************");
        String docClassesIndecies = "";
        if (!ValidateLoginWithDomain(userName, password, domain))
            return null;
        log.debug("GetArchiveDocClassIndecies:" + userName);

        try {
            Date dt = new Date();
            NDC.push("GetArchiveDocClassIndecies_" + dt.toLocaleString());
            System.out.println("GetArchiveDocClassIndecies:" + userName + ":" + docClassId);
            log.debug("GetArchiveDocClassIndecies:" + userName + ":" + docClassId);

            InitializeShark();

            {
                ArrayList alArchiveDocClassIndecies = null;
                DBManagement dbm = new DBManagement();
                // An unknown class or one without indexes gives an empty list or null, both of
                // which end in an empty string rather than null.
                alArchiveDocClassIndecies = dbm.GetAllIndecies(docClassId);

                if (alArchiveDocClassIndecies != null) {
                    for (int i = 0; i < alArchiveDocClassIndecies.size(); i++) {
                        IndexTable indexTable = (IndexTable) alArchiveDocClassIndecies.get(i);

                        if (i != alArchiveDocClassIndecies.size() - 1)
                            docClassesIndecies += indexTable.getId() + ";" + indexTable.getIndexName() + "$";
                        else
                            docClassesIndecies += indexTable.getId() + ";" + indexTable.getIndexName();
                    }
                }
            }
            // The logged count is the number of '$'-separated pairs.
            if (docClassesIndecies != null && !docClassesIndecies.equals(""))
                log.debug("docClassesIndecies:" + docClassesIndecies + " ilosc:" + docClassesIndecies.split("\\$").length);
            else
                log.debug("docClassesIndecies empty");

            log.debug("GetArchiveDocClassIndecies OK");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // The finally block still pops the logging context before this null is returned.
            return null;
        } finally {
            NDC.pop();
            NDC.remove();
        }

        return docClassesIndecies;
    }

    /**
     * UWAGA.
     * Usuwa określony plik z pierwszej klasy dokumentowej, w której występuje.
     */
    @Override
    public int DeleteFile(String userName, String password, String fileId) {
        log.trace("************ DeleteFile(userName=" + userName + ", password, fileId=" + fileId + ") ************");
        return DeleteFileWithDomain(userName, password, "", fileId);
    }

    /**
     * UWAGA!
     * Usuwa określony plik z pierwszej klasy dokumentowej, w której występuje.
     */
    @Override
    public int DeleteFileWithDomain(String userName, String password, String domain, String fileId) {
        log.trace("************ DeleteFile(userName=" + userName + ", password, domain=" + domain + ", fileId=" + fileId + ") ************");
        if (!ValidateLoginWithDomain(userName, password, domain))
            return CONST_INT_WS_LOGIN_ERROR;

        try {
            String documentId = null;
            String docClassId = null;

            DBManagement dbm = new DBManagement();
            ArrayList<DocClassTable> docClasses = dbm.GetAllDocClasses();

            // Classes are scanned in GetAllDocClasses order and the first one holding a document
            // for the file wins, so only that class's copy is removed.
            for (DocClassTable docClassTable : docClasses) {
                DocumentData document = DBManagement.GetDocumentByFileId(docClassTable.getId().toString(), fileId);
                if (document != null) {
                    documentId = String.valueOf(document.getLDocumentId());
                    docClassId = String.valueOf(docClassTable.getId().toString());
                    break;
                }
            }
            if (documentId != null) {
                // The right is checked only after the owning class is found, so a file missing
                // from every class returns -6 whatever the caller's rights.
                if (!hasRight(userName, domain, docClassId))
                    return CONST_INT_WS_AUTHORIZATION_ERROR;
                FileVersionsManager manager = new FileVersionsManager();
                // removeDocument is given the file id, class id and document id, with null as its
                // last argument.
                boolean bResult = manager.removeDocument(new Long(fileId), docClassId, documentId, null);
                if (bResult)
                    return CONST_INT_WS_OK;
                else {
                    log.warn("DeleteFileWithDomain finsihed with code:" + CONST_INT_WS_REMOVE_DOCUMENT_ERROR);
                    return CONST_INT_WS_REMOVE_DOCUMENT_ERROR;
                }
            } else {
                log.info("DeleteFileWithDomain finsihedwith code:" + CONST_INT_WS_NO_DOCUMENT_ERROR);
                return CONST_INT_WS_NO_DOCUMENT_ERROR;
            }

        } catch (Exception e) {
            log.error("Error in DeleteFileWithDomain:" + e.getMessage(), e);
            return CONST_INT_WS_UNKNOWN_ERROR;
        }

    }

    @Override
    public String DoesDocumentExistInDocClass(String userName, String password, String sClassName, String[] indexes) {
        log.trace("************ DoesDocumentExistInDocClass(userName=" + userName + ", password, sClassName=" + sClassName + ", String[]) ************");
        return DoesDocumentExistInDocClassWithDomain(userName, password, "", sClassName, indexes);
    }

    /**
     * Funkcja sprawdza czy istnieje plik w klasie dokumentow. Jesli istnieje, to zostanie zwrocone fileId tego pliku.
     * Jesli nie istnieje, to zwracane bedzie -1.
     */
    @Override
    public String DoesDocumentExistInDocClassWithDomain(String userName, String password, String domain, String sClassName, String[] indexes) {
        log.trace("************ DoesDocumentExistInDocClassWithDomain(userName=" + userName + ", password, domain=" + domain + ", sClassName=" + sClassName + ", String[]) ************");

        String foundId = "-1";
        if (!ValidateLoginWithDomain(userName, password, domain))
            return foundId;
        DBManagement dbm = new DBManagement();
        try {
            DocClassTable docClassTable = dbm.getDocClassByName(sClassName);
            // A null indexes array is logged with the same message as an unknown class.
            if (docClassTable != null && indexes != null) {
                String docClassId = docClassTable.getId().toString();
                ArrayList<IndexTable> indexesForDocClass = DBManagement.GetAllIndecies(docClassId);

                //przygotowanie hashMap do przeszukiwania
                HashMap hmIndecies = new HashMap<IndexTable, String>();
                // For each "name=value" entry, the first class index whose name matches
                // case-insensitively receives the value after the first '='; names that match no
                // index are dropped, which widens the search instead of failing it.
                for (int i = 0; i < indexes.length; i++) {
                    for (int j = 0; j < indexesForDocClass.size(); j++) {
                        IndexTable indexTable = indexesForDocClass.get(j);
                        if (indexTable != null) {
                            String[] nameAndValueTable = indexes[i].split("=", 2);

                            Long id = indexTable.getId();
                            String indexName = null;
                            if (id != null) {
                                // The name is read from a fresh getIndex lookup by id rather than
                                // from the list entry itself.
                                IndexTable help = DBManagement.getIndex(id.toString());
                                if (help != null)
                                    indexName = help.getIndexName();
                            }

                            if (indexName != null && indexName.equalsIgnoreCase(nameAndValueTable[0])) {
                                // The key is the IndexTable object from the list, so a repeated
                                // name replaces the earlier value; a matching entry without '='
                                // throws here and the method returns "-1".
                                hmIndecies.put(indexTable, nameAndValueTable[1]);
                                break;
                            }
                        }
                    }
                }

                //wywolanie zwyklego wyszukiwania
                ArrayList<DocumentData> listOfDocs = DBManagement.SearchDocClass(hmIndecies, docClassId, username(userName, domain), "", "", 0, 0, 0, 0, 0L);

                // The search gets empty strings where FindDocumentsWithDomain passes sFrom and
                // sTo, and zeros for its numeric arguments.
                if (listOfDocs != null && listOfDocs.size() > 0) {
                    // Only the first document that has a file id is reported, even when several
                    // match.
                    for (int i = 0; i < listOfDocs.size(); i++) {
                        Long fileId = listOfDocs.get(i).getLFileId();
                        if (fileId != null) {
                            foundId = String.valueOf(fileId);
                            break;
                        }
                    }
                }
            } else
                log.debug("Nie istnieje klasa dokumentow o nazwie " + sClassName);
        } catch (Exception e) {
            log.error("Error in DoesDocumentExistInDocClassWithDomain: " + e.getMessage(), e);
        }
        return foundId;
    }

    /**
     * Delegates with an empty domain.
     */
    @Override
    public String GetVersionForFile(String userName, String password, String fileId) {
        log.trace("************ GetVersionForFile(userName=" + userName + ", password, fileId=" + fileId + ") ************");
        return GetVersionForFileWithDomain(userName, password, "", fileId);
    }

    @Override
    public String GetVersionForFileWithDomain(String userName, String password, String domain, String fileId) {
        log.trace("************ GetVersionForFileWithDomain(userName=" + userName + ", password, domain=" + domain + ", fileId=" + fileId + ") ************");
        if (!ValidateLoginWithDomain(userName, password, domain))
            return null;
        FileVersionsAccess manager = new FileVersionsAccess();
        try {
            String result = "";
            FileVersions fileVersion = manager.getFileVersionByFileId(Long.valueOf(fileId));

            if (fileVersion != null) {
                Long lVer = fileVersion.getVersion();
                if (lVer != null)
                    result = String.valueOf(lVer);
            }
            return result;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Delegates with an empty domain.
     */
    @Override
    public String FindDocuments(String userName, String password, String sClassName, String sFrom, String sTo, String[] indexes) {
        log.trace("************ FindDocuments(userName=" + userName + ", password, sClassName=" + sClassName + ", sFrom=" + sFrom + ", sTo=" + sTo + ", indexes) ************");
        return FindDocumentsWithDomain(userName, password, "", sClassName, sFrom, sTo, indexes);
    }

    @Override
    public String FindDocumentsWithDomain(String userName, String password, String domain,
                                          String sClassName, String sFrom, String sTo, String[] indexes) {
        log.trace("************ FindDocumentsWithDomain(userName=" + userName +
                ", password, domain=" + domain + ", sClassName=" + sClassName + ", sFrom=" + sFrom + ", sTo=" + sTo + ", indexes) ************");
        String fileIds = "";
        if (!ValidateLoginWithDomain(userName, password, domain))
            return fileIds;
        DBManagement dbm = new DBManagement();
        try {

            DocClassTable docClassTable = dbm.getDocClassByName(sClassName);
            if (docClassTable != null) {
                Long lDocClassId = docClassTable.getId();
                if (lDocClassId != null) {
                    String docClassId = lDocClassId.toString();

                    ArrayList<IndexTable> indexesForDocClass = DBManagement.GetAllIndecies(docClassId);

                    //przygotowanie hashMap do przeszukiwania
                    HashMap hmIndecies = new HashMap<IndexTable, String>();
                    // Unlike DoesDocumentExistInDocClassWithDomain, a null or empty indexes array
                    // is allowed and searches with no index criteria.
                    if (indexes != null && indexes.length > 0) {
                        for (int i = 0; i < indexes.length; i++) {
                            // Same matching rule as in DoesDocumentExistInDocClassWithDomain: the
                            // first index whose name matches case-insensitively takes the value
                            // after the first '=', and unknown names are ignored.
                            for (int j = 0; j < indexesForDocClass.size(); j++) {
                                IndexTable indexTable = indexesForDocClass.get(j);
                                if (indexTable != null) {
                                    String[] nameAndValueTable = indexes[i].split("=", 2);

                                    Long id = indexTable.getId();
                                    String indexName = null;
                                    if (id != null) {
                                        IndexTable help = DBManagement.getIndex(id.toString());
                                        if (help != null)
                                            indexName = help.getIndexName();
                                    }

                                    if (indexName != null && indexName.equalsIgnoreCase(nameAndValueTable[0])) {
                                        hmIndecies.put(indexTable, nameAndValueTable[1]);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    //wywolanie zwyklego wyszukiwania
                    ArrayList<DocumentData> listOfDocs = DBManagement.SearchDocClass(hmIndecies, docClassId, username(userName, domain), sFrom, sTo, 0, 0, 0, 0, 0L);
                    // sFrom and sTo are passed to the search unchanged; this method does not parse
                    // or check them.
                    if (listOfDocs != null && listOfDocs.size() > 0) {
                        for (int i = 0; i < listOfDocs.size(); i++) {
                            DocumentData oneDoc = listOfDocs.get(i);

                            if (oneDoc != null) {
                                // A document with a null file id throws on unboxing, and the catch
                                // returns the ids joined so far.
                                long fileId = oneDoc.getLFileId();

                                if (i < listOfDocs.size() - 1)
                                    fileIds += fileId + ";";
                                else
                                    fileIds += fileId;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return fileIds;
    }

    /**
     * Delegates with an empty domain.
     */
    @Override
    public boolean MoveDocumentBetweenDocClasses(String userName, String password,
                                                 String fileId, String destDocClassName, String copyIndexes) {
        log.trace("************ MoveDocumentBetweenDocClasses(userName=" + userName + ", password, fileId=" + fileId + ", destDocClassName=" + destDocClassName + ", copyIndexes=" + copyIndexes + ") ************");
        return MoveDocumentBetweenDocClassesWithDomain(userName, password, "", fileId, destDocClassName, copyIndexes);
    }

    @Override
    public boolean MoveDocumentBetweenDocClassesWithDomain(String userName, String password,
                                                           String domain, String fileId, String destDocClassName, String copyIndexes) {
        log.trace("************ MoveDocumentBetweenDocClassesWithDomain(userName=" + userName + ", password, domain=" + domain + ", fileId=" + fileId + ", destDocClassName=" + destDocClassName + ", copyIndexes=" + copyIndexes + ") ************");
        boolean res = false;
        if (!ValidateLoginWithDomain(userName, password, domain))
            return res;
        try {
            if (!hasRight(userName, domain, docClassOf(fileId))
                    || !hasRight(userName, domain, String.valueOf(new DBManagement().getDocClassByName(destDocClassName).getId())))
                return res;
            // Only "true" in any case copies indexes; null or any other text moves without them.
            boolean bCopyIndexes = Boolean.parseBoolean(copyIndexes);
            res = ArchiveServices.MoveDocumentBetweenDocClasses(fileId, destDocClassName, bCopyIndexes);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return res;
    }

    /**
     * Delegates with an empty domain.
     */
    @Override
    public PlusWorkflowDocument GetDocument(String userName, String password, String fileId) {
        log.trace("************ GetDocument(userName=" + userName + ", password, fileId=" + fileId + ") ************");
        return GetDocumentWithDomain(userName, password, "", fileId);
    }

    @Override
    public PlusWorkflowDocument GetDocumentWithDomain(String userName, String password,
                                                      String domain, String fileId) {
        log.trace("************ GetDocumentWithDomain(userName=" + userName + ", password, domain=" + domain + ", fileId=" + fileId + ") ************");
        PlusWorkflowDocument doc = null;
        if (!ValidateLoginWithDomain(userName, password, domain))
            return doc;
        try {
            doc = ArchiveServices.GetDocument(fileId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return doc;
    }

    /**
     * Delegates with an empty domain.
     */
    @Override
    public DocumentVersions GetAllDocumentVersions(String userName, String password, String fileId) {
        log.trace("************ GetAllDocumentVersions(userName=" + userName + ", password, fileId=" + fileId + ") ************");
        return GetAllDocumentVersionsWithDomain(userName, password, "", fileId);
    }

    @Override
    public DocumentVersions GetAllDocumentVersionsWithDomain(String userName, String password,
                                                             String domain, String fileId) {
        log.trace("************ GetAllDocumentVersionsWithDomain(userName=" + userName + ", password, domain=" + domain + ", fileId=" + fileId + ") ************");
        DocumentVersions versions = null;
        if (!ValidateLoginWithDomain(userName, password, domain))
            return versions;
        try {
            versions = ArchiveServices.GetDocumentVersions(fileId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return versions;
    }

    /**
     * Delegates with an empty domain.
     */
    @Override
    public boolean UpdateDocumentContent(String userName, String password, String fileId, byte[] bytes) {
        log.trace("************ UpdateDocumentContent(userName=" + userName + ", password, fileId=" + fileId + ", byte[]) ************");
        return UpdateDocumentContentWithDomain(userName, password, "", fileId, bytes);
    }

    @Override
    public boolean UpdateDocumentContentWithDomain(String userName, String password,
                                                   String domain, String fileId, byte[] bytes) {
        log.trace("************ UpdateDocumentContentWithDomain(userName=" + userName + ", password, domain=" + domain + ", fileId=" + fileId + ", byte[]) ************");
        boolean bResult = false;
        if (!ValidateLoginWithDomain(userName, password, domain))
            return bResult;
        try {
            if (!hasRight(userName, domain, docClassOf(fileId)))
                return bResult;
            bResult = ArchiveServices.UpdateDocumentContent(fileId, bytes);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return bResult;
    }

    /**
     * Delegates with an empty domain.
     */
    @Override
    public int SaveAsNewVersion(String userName, String password,
                                String sFileId, String sFileName, String sPageCount, String sDescription,
                                String sOCRContent, byte[] bytes) {
        log.trace("************ SaveAsNewVersion(userName=" + userName + ", password, sFileId=" + sFileId + ", sFileName=" + sFileName + ", sPageCount=" + sPageCount + ", sDescription=" + sDescription + ", sOCRContent=" + sOCRContent + ", byte[]) ************");
        return SaveAsNewVersionWithDomain(userName, password, "", sFileId, sFileName, sPageCount, sDescription, sOCRContent, bytes);
    }

    @Override
    public int SaveAsNewVersionWithDomain(String userName, String password,
                                          String domain, String sFileId, String sFileName, String sPageCount, String sDescription,
                                          String sOCRContent, byte[] bytes) {
        log.trace("************ SaveAsNewVersionWithDomain(userName=" + userName + ", password, domain=" + domain + ", sFileId=" + sFileId + ", sFileName=" + sFileName + ", sPageCount=" + sPageCount + ", sDescription=" + sDescription + ", sOCRContent=" + sOCRContent + ", byte[]) ************");
        int newFileId = -1;
        if (!ValidateLoginWithDomain(userName, password, domain))
            return CONST_INT_WS_LOGIN_ERROR;
        try {
            if (!hasRight(userName, domain, docClassOf(sFileId)))
                return CONST_INT_WS_AUTHORIZATION_ERROR;
            newFileId = ArchiveServices.SaveAsNewVersion(sFileId, sFileName, sPageCount, sDescription, sOCRContent, username(userName, domain), bytes);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return newFileId;
    }

    /**
     * Return correct username. If username isn't in <b>DOMAIN/username</b> format and a domain other than
     * Plus Workflow is given, then domain and "/" is prepended to login.
     */
    String username(String login, String domain) {
        // With login "user1" and domain "corp" the result is "corp/user1"; "corp/user1" stays
        // unchanged for any domain, and a blank domain or either built-in name, compared
        // case-sensitively here, leaves the login as it is.
        if (!login.contains("/") && !StringUtils.isBlank(domain) && !"Plus Workflow".equals(domain) && !"plusworkflow".equals(domain)) {
            return domain + "/" + login;
        }
        return login;
    }

    /** Czy użytkownik ma prawo do klasy dokumentów (jak w GetArchiveDocClasses) */
    private boolean hasRight(String login, String domain, String docClassId) {
        // For class id "12" the checked right is "System.Archive.DocClasses.12"; CheckRight
        // results 0 and 1 grant access and every other value denies it.
        int right = Authorization.CheckRight("System.Archive.DocClasses." + docClassId, username(login, domain), false);
        return right == 0 || right == 1;
    }

    /** Identyfikator klasy dokumentów, w której jest plik */
    private String docClassOf(String fileId) {
        // Looks up the file through the FileService bean, passing "documentClass" to getFile, and
        // returns its class id as text; a non-numeric fileId throws NumberFormatException, which
        // each caller's catch turns into its failure value.
        return String.valueOf(SpringContext.getBean(FileService.class).getFile(new Long(fileId), "documentClass").getDocumentClass().getId());
    }

}

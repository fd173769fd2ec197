package com.talrarex.CUF.util.extension;

import com.google.common.io.Files;
import com.talrarex.CUF.util.objects.DocumentVersions;
import com.talrarex.CUF.util.objects.ExtendedFile;
import com.talrarex.CUF.util.objects.PlusWorkflowDocument;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.database.IndexTable;
import com.talrarex.database.documentViews.DocumentViewsMethods;
import com.talrarex.database.documentViews.DocumentViewsTable;
import com.talrarex.database.files.DocumentSearch;
import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.database.files.FileVersionsManager;
import com.talrarex.database.files.FilesManager;
import com.talrarex.util.DocumentData;
import com.talrarex.util.IndexData;
import com.talrarex.util.SharkFunctions;
import com.valdador.cuf.exception.CUFServiceException;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassAction;
import com.valdador.pwfl.archive.DocumentClassActionFinder;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassIndexFinder;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.FileFinder;
import com.valdador.pwfl.archive.FileSaver;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.WfFileVersion;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.exception.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

import org.apache.axis.client.Call;
import org.apache.axis.encoding.Base64;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

/**
 * Usluga ArchiveServices
 * Zawiera zestaw funkcji dla zadan archiwum wykorzystywanych w modulach
 */
@Deprecated
public class ArchiveServices {

	public static Logger log 						= Logger.getLogger(ArchiveServices.class);

	private static final SecureRandom random = new SecureRandom();
	
	/**
	 * A single DBManagement is shared by the static methods that use dbm. Several methods create
	 * their own local instance instead.
	 */
	private static DBManagement dbm = new DBManagement();

	
	public static boolean DoesDeviceExist(String deviceName) throws Exception {
		log.trace("************ DoesDeviceExist(sDeviceName=" + deviceName + ") ************");
		ArchiveStorageService as = ServiceFactory.getArchiveStorageService();
		Device d = as.getDevice(deviceName);
		
		if(d != null){
			return true;
		}
		return false;
	}
	
	
	public static boolean DoesDirectoryExist(String dirName, String deviceName) throws Exception {
		log.trace("************ DoesDirectoryExist(sDirName=" + dirName + ", sDeviceName=" + deviceName + ") ************");
		
		DetachedCriteria dc = DetachedCriteria.forClass(Directory.class);
		dc.add(Restrictions.eq("name", dirName));
		// The alias is needed to filter on a property of the associated device. The directory name
		// alone could match directories on several devices.
		dc.createAlias("device", "device");
		dc.add(Restrictions.eq("device.name", deviceName));
		
		ArchiveStorageService as = ServiceFactory.getArchiveStorageService();
		List<Directory> list = as.findDirectoriesByCriteria(dc);
		
		if(list.isEmpty()){
			return false;
		}
		return true;
	}
	
	/**
	 * Sprawdzenie czy klasa dokumentow o okreslonej nazwie istnieje
	 * @param sDocClassName - nazwa sprawdzanej klasy dokumentow
	 * @return
	 * - true - jesli klasa istnieje
	 * - false - w przeciwnym przypadku
	 */
	public static boolean DoesDocClassExist(String sDocClassName) throws Exception {
		log.trace("************ DoesDocClassExist(sDocClassName=" + sDocClassName + ") ************");
		boolean bExists = false;
		
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		DocumentClass dc = dcs.getDocumentClass(sDocClassName);
		
		if(dc != null){
			bExists = true;
		}
		return bExists;		
	}
	
	
	/**
	 * Sprawdzenie, czy akcja o podanej nazwie istnieje
	 * @param sDocClassId - identyfikator klasy dokumentow
	 * @param sActionName - nazwa akcji
	 * @return Zwraca true jesli okreslona akcja istnieje i false jesli nie istnieje
	 */
	public static boolean DoesActionExist(String sDocClassId, String sActionName) throws Exception {
		log.trace("************ DoesActionExist(sDocClassId=" + sDocClassId + ", sActionName=" + sActionName + ") ************");
		boolean bExists = false;
			
		DocumentClassActionFinder dcas = FinderFactory.getDocumentClassActionFinder();
		// sDocClassId must be numeric, since new Long throws NumberFormatException otherwise.
		// Action names compare ignoring case.
		List<DocumentClassAction> actions = dcas.findByDocumentClass(new Long(sDocClassId));

		for(DocumentClassAction oneAction : actions){
			if(oneAction == null){
				continue;
			}

			String thisActionName = oneAction.getName();
			if(thisActionName != null && thisActionName.equalsIgnoreCase(sActionName)){
				bExists = true;
				break;
			}
		}				
		return bExists;		
	}
	
	
	/**
	 * Sprawdzenie czy szablon o okreslonej nazwie istnieje w ramach procesu
	 * @param sProcDefId - identyfikator definicji procesu
	 * @param sDocTemplateName - nazwa szablonu
	 * @return
	 * - true - jesli szablon istnieje w danym procesie
	 * - false - w przeciwnym przypadku
	 */
	public static boolean DoesTemplateExistForProcess(String sProcDefId, String sDocTemplateName) throws Exception {
		log.trace("************ DoesTemplateExistForProcess(sProcDefId=" + sProcDefId + ", sDocTemplateName=" + sDocTemplateName + ") ************");
		boolean bExists = false;
		
		DocumentTemplateService dts = ServiceFactory.getDocumentTemplateService();
		List<DocumentTemplateTable> docTemplatesList = dts.getAllDocumentTemplatesForProcess(sProcDefId); 
		for(DocumentTemplateTable oneDocTemplate : docTemplatesList){
			String thisDocTemplateName = oneDocTemplate.getTemplateName();
			// Template names compare case-sensitively, unlike action and view names.
			if(thisDocTemplateName != null && thisDocTemplateName.equals(sDocTemplateName)){
				bExists = true;
				break;
			}
		}
		return bExists;		
	}
	
	
	/**
	 * Sprawdzenie czy dowiazanie o okreslonej nazwie istnieje
	 * @param sLinkName - nazwa dowiazania
	 * @return
	 * - true - jesli dowiazanie istnieje
	 * - false - w przeciwnym przypadku
	 */
	public static boolean DoesLinkExist(String sLinkName) throws Exception {
		log.trace("************ DoesLinkExist(sLinkName=" + sLinkName + ") ************");
		boolean bExists = false;
		
		LinkService ls = SpringContext.getBean(LinkService.class);
		Link linkTable = ls.getByName(sLinkName);
		if(linkTable != null){
			bExists = true;
		}
		return bExists;		
	}
	
	
	/**
	 *  Sprawdzenie czy widok dokumentu o okreslonej nazwie istnieje w ramach procesu
	 *  @param sViewName - nazwa widoku
	 *  @param sProcDefId - identyfikator definicji procesu
	 *  @return
	 *  - true - jesli widok dokumentu istnieje
	 *  - false - w przeciwnym przypadku
	 */
	public static boolean DoesDocumentViewExist(String sViewName, String sProcDefId) throws Exception {
		log.trace("************ DoesDocumentViewExist(sViewName=" + sViewName + ", sProcDefId=" + sProcDefId + ") ************");
		boolean bExists = false;

		List<DocumentViewsTable> documentViews = DocumentViewsMethods.getAllDocumentViews();

		if(documentViews != null && documentViews.size() > 0){
			for(DocumentViewsTable documentView : documentViews){
				if(documentView == null){
					continue;
				}
				String thisViewName = documentView.getDocument_view_name();
				// Both the view name and the process definition id compare ignoring case. The same
				// view name under another process does not count.
				if(thisViewName != null && thisViewName.equalsIgnoreCase(sViewName)){
					String thisProcDefId = documentView.getProc_def_id();
					if(thisProcDefId.equalsIgnoreCase(sProcDefId)){
						bExists = true;
						break;
					}
				}
			}
		}
		return bExists;		
	}
	
	
	/**
	 * 	Dodanie nowego indeksu dla klasy dokumentow
	 *  @param docClassId - identyfikator klasy dokumentow
	 *  @param sIndexName - nazwa indeksu
	 *  @param sIndexDesc - opis indeksu
	 *  @param sIndexType - typ indeksu
	 *  @param sIndexStartValue - wartosc startowa indeksu
	 *  @return identyfikator utworzonego indeksu dla klasy dokumentow
	 */
	public static long CreateIndexForDocClass(String docClassId,
											  String sIndexName, 
											  String sIndexDesc, 
											  String sIndexType, 
											  String sIndexStartValue) {
		log.trace("************ CreateIndexForDocClass(docClassId=" + docClassId + ", sIndexName=" + sIndexName + ", " +
				                                     "sIndexDesc=" + sIndexDesc + ", sIndexType=" + sIndexType + ", " +
				                                     "sIndexStartValue=" + sIndexStartValue + ") ************");
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		DocumentClassIndex index = new DocumentClassIndex();
		index.setName(sIndexName);
		index.setDescription(sIndexDesc);
		index.setType(IndexType.getType(sIndexType));
		index.setValues(sIndexStartValue);

		dcs.addIndexToDocumentClass(new Long(docClassId), index);
		// The id is read only after addIndexToDocumentClass has stored the index. Nothing in this
		// method sets it before that call.
		return index.getId();
	}
	
	
	/**
	 * Pobranie identyfikatora indeksu przypisanego do podanego indeksu w podanej klasie dokumentow
	 * @param sClassName - nazwa klasy dokumentow
	 * @param sIndex - nazwa indeksu dla podanej klasy dokumentow
	 * @return
	 * - identyfikator indeksu dla podanej klasy dokumentow pod warunkiem istnienia
	 * - null w przeciwnym przypadku
	 */
	public static Long GetIndexIdForDocClass(String sClassName, String sIndex) {
		log.trace("************ GetIndexIdForDocClass(sClassName=" + sClassName + ", sIndex=" + sIndex + ") ************");
		
		DocumentClassIndexFinder dcis = FinderFactory.getDocumentClassIndexFinder();
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();

		DocumentClass dc = dcs.getDocumentClass(sClassName);
		List<DocumentClassIndex> indexes = dcis.findByDocumentClass(dc.getId());
		
		for(DocumentClassIndex indexTable : indexes){
			if(indexTable != null){
				
				String indexName = indexTable.getName();
				if(indexName == null){
					continue;
				}
				
				// Names match exactly and case-sensitively, and the first index with that name
				// wins. An unknown class name makes dc null, and the findByDocumentClass call
				// above then throws NullPointerException.
				if(sIndex.equals(indexName)){
					return indexTable.getId();
				}
			}
		}			
		return null;
	}
		
	
	/**
	 * Wyszukanie dokumentow w okreslonej klasie dokumentow
	 * @param sDocClassName - nazwa klasy dokumentow
	 * @param sFrom - data od
	 * @param sTo - data do
	 * @return
	 * - lista dokumentow spelniajacych podane kryteria, o ile za $from oraz $to przekazana zostanie wartosc
	 * - jesli dla przekazanej nazwy klasy dokumentow zwrocona zostanie nieistniejaca klasa dokumentow - null
	 * - jesli nie znaleziono dokumentow w podanym przedziale, tablica pozostanie pusta (nie null)
	 */
	public static ArrayList<DocumentData> FindDocumentsInDocClass(String sDocClassName, String sFrom, String sTo){
		log.trace("************ FindDocumentsInDocClass(sDocClassName=" + sDocClassName + ", sFrom=" + sFrom + ", sTo=" + sTo + ") ************");
		
		// null comes back when the class is missing, has no indexes or the search fails.
		ArrayList<DocumentData> listOfDocs = null;
		DocumentClassIndexFinder dcis = FinderFactory.getDocumentClassIndexFinder();
		try{
			DocumentClassService dcs = ServiceFactory.getDocumentClassService();
			DocumentClass dc = dcs.getDocumentClass(sDocClassName);

			if(dc == null){
				throw new CUFException("Klasa dokumentow o nazwie " + sDocClassName + " nie istnieje w systemie");
			}
			List<DocumentClassIndex> indexesForDocClass = dcis.findByDocumentClass(dc.getId());

			if(indexesForDocClass == null || indexesForDocClass.size() == 0){
				throw new CUFException("Klasa dokumentow " + sDocClassName + " nie posiada indeksow");
			}
			
			HashMap hmIndecies = new HashMap();
			for(int i = 0; i < indexesForDocClass.size(); i++){
				// Every index of the class goes in with an empty value, leaving the sFrom and sTo
				// range as the only values given.
				hmIndecies.put(indexesForDocClass.get(i), "");
			}
			listOfDocs = dbm.SearchDocClass(hmIndecies, dc.getId().toString(), "admin", sFrom, sTo, 0, 0, 0, 0, 0);

			if(listOfDocs != null && listOfDocs.size() > 0) {
				log.info("Znaleziono " + listOfDocs.size() + " dokumentow w podanym przedziale czasowym w klasie dokumentow " + sDocClassName);	
			}
			else {
				log.info("Nie znaleziono dokumentow w podanym przedziale czasowym w klasie dokumentow " + sDocClassName);					
			}			
		}
		catch(CUFException e){
			log.warn(e.getMessage());
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return listOfDocs;
	}
	
	
	/**
	 * Pobiera nazwe klasy dokumentow na podstawie identyfikatora pliku
	 * @param sFileId - identyfikator pliku
	 * @return nazwa klasy dokumentow, do ktorej nalezy plik
	 */
	public static String GetDocClassNameForDocument(String sFileId){
		log.trace("************ GetDocClassNameForDocument(sFileId=" + sFileId + ") ************");

		FileService fs = SpringContext.getBean(FileService.class);
		WfFile file = fs.getFile(new Long(sFileId), "documentClass");
		return file.getDocumentClass().getName();
	}
	
	
	/**
	 * Pobiera identyfikator dokumentu na podstawie identyfikatora pliku
	 * @param sFileId - identyfikator pliku
	 * @return identyfikator dokumentu dla podanego pliku
	 */
	public static String GetDocIdForDocument(String sFileId){
		log.trace("************ GetDocIdForDocument(sFileId=" + sFileId + ") ************");
		String sDocId = "";

		FileService fs = SpringContext.getBean(FileService.class);
		WfFile file = fs.getFile(new Long(sFileId), "documentClass", "version");
		// Index data is read for the newest file of the version chain, so every version's file id
		// yields the same document id.
		WfFile newest = file.getVersion().getNewestFile();
		Map<String, Object> indexData = fs.getIndexData(newest.getId(), file.getDocumentClass().getId());
		// The "id" entry of the index data is taken as the document id, as
		// GetAllIndexesForDocument also does.
		Long idxId = (Long) indexData.get("id");
		return idxId.toString();
	}
	

	/** 
	 * Pobiera wszystkie indeksy przypisane do podanego dokumentu 
	 * @param sFileId identyfikator pliku
	 * @return tablica zawierajaca wszystkie indeksy dla podanego pliku
	 */
	public static ArrayList<IndexData> GetAllIndexesForDocument(String sFileId){
		log.trace("************ GetAllIndexesForDocument(sFileId=" + sFileId + ") ************");
		ArrayList<IndexData> allIndecies = null;


		FileService fs = SpringContext.getBean(FileService.class);
		WfFile file = fs.getFile(new Long(sFileId));
		file.getVersion().getNewestFile();
		Long dcId = file.getDocumentClass().getId();
		// Unlike GetDocIdForDocument, index data is read for the given file, not for the newest
		// file of its chain.
		Map<String, Object> indexData = fs.getIndexData(file.getId(), dcId);
		Long docId = (Long) indexData.get("id");
		DocumentData documentData = dbm.GetDocument(dcId.toString(), docId.toString());
		allIndecies = (ArrayList<IndexData>) documentData.getAlIndecies();
		return allIndecies;
	}
	

	/**
	 * Pobiera dla danego dokumentu indeks przechowujacy date waznosci
	 * @param sFileId - identyfikator pliku
	 * @return wartosc indeksu przechowujacego date waznosci
	 */
	public static String GetExpirationDateForDocument(String sFileId){
		log.trace("************ GetExpirationDateForDocument(sFileId=" + sFileId + ") ************");
		String sExpirationDate = "";
		
		FileService fs = SpringContext.getBean(FileService.class);
		WfFile file = fs.getFile(new Long(sFileId));
		Map<String, Object> index = fs.getIndexData(file.getId(), file.getDocumentClass().getId());
		DocumentData documentData = new DocumentData(index);
		return documentData.getSExpiretionDate();
	}


	/**
	 * Pobiera wersje dla danego pliku
	 * @param fileId identyfikator pliku
	 * @return wersja dokumentu
	 */
	public static String GetVersionForFile(String fileId) {
		log.trace("************ GetVersionForFile(fileId=" + fileId + ") ************");
		
		FileService fs = SpringContext.getBean(FileService.class);
		WfFileVersion v = fs.getVersionForFile(new Long(fileId));
		return String.valueOf(v.getVersion());
	}
	
	
	/**
	 * Zwroc komentarz dokumentu
	 * @param sFileId - identyfikator pliku
	 * @return komentarz dokumentu
	 */
	public static String GetCommentForFile(String sFileId) {
		log.trace("************ GetCommentForFile(sFileId=" + sFileId + ") ************");

		FileService fs = SpringContext.getBean(FileService.class);
		WfFileVersion v = fs.getVersionForFile(new Long(sFileId));
		return v.getComment();
	}
	
	
	/**
	 * Zwroc stan dokumentu (np. SAVED)
	 * @param sFileId - identyfikator pliku
	 * @return stan dokumentu
	 */
	public static String GetStateForFile(String sFileId) {
		log.trace("************ GetStateForFile(sFileId=" + sFileId + ") ************");
		
		FileService fs = SpringContext.getBean(FileService.class);
		WfFileVersion v = fs.getVersionForFile(new Long(sFileId));
		return v.getState();
	}
	
	
	/**
	 * Pobranie wszystkich wersji dokumentu o okreslonym identyfikatorze
	 * @param fileId - identyfikator pliku
	 * @return lista wszystkich wersji dla dokumentu o okreslonym identyfikatorze
	 */
	public static List<WfFileVersion> GetAllVersionsOfFile(Long fileId){	
		log.trace("************ GetAllVersionsOfFile(fileId=" + String.valueOf(fileId) + ") ************");
		
		FileService fs = SpringContext.getBean(FileService.class);
		WfFile file = fs.getFile(fileId, "version");
		// Versions are grouped under the newest file, so the id is replaced by the newest file's
		// id before querying. Passing an older version's id yields the same list.
		fileId = Long.valueOf(file.getVersion().getNewestFile().getId());
		
		QueryExecutor qe = SpringContext.getBean(QueryExecutor.class);
		DetachedCriteria dc = DetachedCriteria.forClass(WfFileVersion.class);
		dc.add(Restrictions.eq("newestFile.id", fileId));
		List<WfFileVersion> versions = qe.findByCriteria(dc);
		
		return versions;
	}
	
	
	/**
	 * Pobranie wszystkich wersji dokumentu o okreslonym identyfikatorze
	 * @param sFileId - identyfikator pliku
	 * @return Obiekt przechowujacy wszystkie wersje dokumentu (tabelaryczne dane) z okreslonym identyfikatorze
	 */
	public static DocumentVersions GetDocumentVersions(String sFileId){
		DocumentVersions versions = null;
		PlusWorkflowDocument[] docTab = null;
		List<WfFileVersion> fileVersions = null;
		Files file = null;
		Long lFileId = new Long(sFileId);
		List<PlusWorkflowDocument> tempList = null;
		int tabCounter = 0;
		
		// Any version's file id works here, since GetAllVersionsOfFile first resolves the newest
		// file of the chain.
		fileVersions = GetAllVersionsOfFile(lFileId);
		tempList = new ArrayList<PlusWorkflowDocument>();
		
		// This walks the query result backwards, so the array is in reverse query order. Versions
		// whose file cannot be read are skipped, so the array may be shorter than the version
		// list.
		for(int i = fileVersions.size() - 1; i >= 0; i--){
			WfFileVersion fileVersion = fileVersions.get(i);
			if(fileVersion == null){
				continue;
			}
			
			Long thisFileId = fileVersion.getFile().getId();
			if(thisFileId == null){
				continue;
			}
			
			PlusWorkflowDocument doc = GetDocument(thisFileId.toString());
			if(doc == null){
				continue;
			}
			tempList.add(doc);
		}

		docTab = new PlusWorkflowDocument[tempList.size()];
		for(PlusWorkflowDocument doc : tempList){
			docTab[tabCounter] = doc;
			tabCounter++;
		}
		
		versions = new DocumentVersions();
		versions.setVersions(docTab);
		return versions;
	}
	
	
	/**
	 * Pobiera identyfikator pliku z najnowsza wersja
	 * @param docClassName  nazwa klasy dokumentow
	 * @param docId identyfikator dokumentu
	 * @return identyfikator pliku dokumentu z najnowsza wersja
	 */
	public static String GetNewestVersionDocFileId(String docClassName, String docId) {
		log.trace("************ GetNewestVersionDocFileId(docClassName=" + docClassName + ", docId=" + docId + ") **********");
		String sExpirationDate = "";
		
		FileService fs = SpringContext.getBean(FileService.class);
		// docId is looked up as a file id. Any file of the chain gives the newest file's id.
		WfFile file = fs.getFile(new Long(docId), "version");
		return String.valueOf(file.getVersion().getNewestFile().getId());
	}
	
	
	public static boolean ChangeDescriptionForFile(String sFileId, String sDescription) {
		log.trace("************ ChangeDescriptionForFile(sFileId=" + sFileId + ", sDescription=" + sDescription + ") ************");
		
		FileService fs = SpringContext.getBean(FileService.class);
		WfFile file = fs.getFile(new Long(sFileId));
		file.setDescription(sDescription);
		// This always returns true; failures leave as exceptions.
		fs.updateFile(file);
		
		return true;
	}


	/**
	 * Zapisuje komentarz dokumentu o okreslonym identyfikatorze
	 * @param sFileId - identyfikator pliku
	 * @param sComment - komentarz, ktory zostanie zapisany
	 * @return true - jesli komentarz zostal zapisany
	 */
	public static boolean SaveCommentForFile(String sFileId, String sComment) {
		log.trace("************ SaveCommentForFile(sFileId=" + sFileId + ", sComment=" + sComment + ") ************");
		
		FileService fs = SpringContext.getBean(FileService.class);
		WfFile file = fs.getFile(new Long(sFileId), "version");
		WfFileVersion v = file.getVersion();
		// The comment is kept on the version record, not on the file, so it is saved through
		// QueryExecutor.
		v.setComment(sComment);
		
		QueryExecutor qe = SpringContext.getBean(QueryExecutor.class);
		qe.update(v);
		
		return true;
	}
	
	
	/**
	 * Daje liste identyfikatorow plikow dodanych w danej aktywnosci
	 * @param processId - identyfikator procesu
	 * @param activityId - identyfikator aktywnosci
	 * @return lista identyfikatorow plikow dodanych w danej aktywnosci
	 */
	public static List<String> GetDocumentsAddedInActivity(String processId, String activityId) throws Exception {
		log.trace("************************* GetDocumentsAddedInActivity(processId=" + processId + ", activityId=" + activityId + ") ********************");
		FileFinder ff = FinderFactory.getFileFinder();
		// The ids come from the archive's record of files added in this activity, not from the
		// DocIds process variable used by the transactional overload.
		List<WfFile> acts = ff.getDocumentsFromActivity(processId, activityId);
		
		List<String> fileIds = new ArrayList<String>();
		for(WfFile wfFile : acts) {
			fileIds.add(String.valueOf(wfFile.getId()));
		}
		
		return fileIds;
	}
	
	
	/**
	 * Daje liste identyfikatorow plikow dodanych w danej aktywnosci podczas transakcji
	 * @param st - obiekt transakcji
	 * @param processId - identyfikator procesu
	 * @param activityId - identyfikator aktywnosci
	 * @return lista identyfikatorow plikow dodanych w danej aktywnosci
	 */
	public static List<String> GetDocumentsAddedInActivity(SharkTransaction st, String processId, String activityId) throws Exception {
		log.trace("************************* GetDocumentsAddedInActivity(SharkTransaction, processId=" + processId + ", activityId=" + activityId + ") ********************");
		
		List<String> docIdsList = new ArrayList<String>();
		List<String> previousDocIdsList = null;
		Object o = null;
		String DocIds  = "";
		Map<String, Object> activityCtxMap = SharkClientFunctions.getActivityContextMap(st, processId, activityId);
		o = activityCtxMap.get("DocIds");
		// A missing DocIds variable is an error here, not an empty result. The exception leaves
		// the method, since nothing here catches it.
		if(o == null) {
			// Nie ma zmiennej DocIds lub nie ma zadnego pliku
			throw new CUFException("Brak mo\u017cliwo\u015bci zweryfikowania dokument\u00f3w pod\u0142\u0105czonych do procesu.");
		}
		else {
			// Zmienna DocIds istnieje
			DocIds = o.toString();
			// DocIds is a comma-separated list of file ids held in the activity context. Entries
			// are kept as strings, with no trimming and no numeric check.
			docIdsList.addAll(Arrays.asList(DocIds.split(",")));
		}

		// With no previous activity nothing is subtracted, and every id in the current DocIds is
		// returned.
		WfActivity prevoiusActivity = SharkClientFunctions.getPreviousActivity(st, processId, activityId);
		
		String previousDocIds = "";
		if(prevoiusActivity != null){
			String previousActivityId = prevoiusActivity.key(st);
			
			Map<String, Object> previousActivityCtxMap = SharkClientFunctions.getActivityContextMap(st, processId, previousActivityId);
			o = previousActivityCtxMap.get("DocIds");

			if(o != null) {
				previousDocIds = o.toString();
			}
			// When the previous activity has no DocIds, the empty string splits into [""]. That
			// removes nothing from the current list unless the list holds an empty entry.
			previousDocIdsList = Arrays.asList(previousDocIds.split(","));
		}
		
		if(previousDocIdsList == null){
			previousDocIdsList = new ArrayList<String>();
		}
		
		for(String previousFileId : previousDocIdsList){
			docIdsList.remove(previousFileId);	
		}
		
		return docIdsList;
	}
	
	
	/**
	 * Prepare indeces values for keys
	 * @param sDocClassId class id
	 * @param sFileId document file id
	 * @param sKeys keys splitted by ","
	 * @return array of field values from DB
	 */
	public static String[] PrepareIndeciesValuesForKeys(String sDocClassId, String sFileId, String sKeys) {
		
		log.trace("************ PrepareIndeciesValuesForKeys(sDocClassId=" + sDocClassId + ", sFileId=" + sFileId + ", sKeys=" + sKeys + ") ************");
		
		try {
			// Keys are split on "," without trimming, and each result slot keeps the key's own
			// spelling. Key "amount" matching index "Amount" with value 5 gives "amount=5". A key
			// with no matching index leaves null at its position, and any exception returns null
			// for the whole array.
			String[] splitKeys = sKeys.split(",");
			String[] checkForIndecies = new String[splitKeys.length];
			
			DocumentData docData = dbm.GetDocumentByFileId(sDocClassId, sFileId);
			List<IndexData> indexes = docData.getAlIndecies();
			for (int j = 0; j < splitKeys.length; j++) {
				
				for (int k = 0; k < indexes.size(); k++) {
					if(indexes.get(k) != null && splitKeys[j].equalsIgnoreCase(indexes.get(k).getName())){
						checkForIndecies[j] = splitKeys[j] + "=" + indexes.get(k).getValue();
						break;
					}
				}
			}
			return checkForIndecies;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	
	/**
	 * Connect indeces with index ids
	 * @param indeciesIDs holds ids and names of indeces in archive
	 * @param indeciesValuesForDocument and there values
	 * @return array of indeces with values corresponding to index id
	 */
	public static Object[] ConnectIndexesWithIDs(String[] indeciesIDs, String[] indeciesValuesForDocument) {
		
		log.trace("************ ConnectIndexesWithIDs(String[], String[]) ************");
		
		// Entries of indeciesIDs have the form "id;name" and entries of indeciesValuesForDocument
		// the form "name=value". Names match ignoring case, and the result at the same position is
		// "id=value". Example: "7;Invoice" with "invoice=FV1" gives "7=FV1". An id with no
		// matching value leaves null at its position.
		Object[] asIndecies = new Object[indeciesIDs.length];
		
		try {
			for (int j = 0; j < indeciesIDs.length; j++) {
				
				// The -1 limit keeps empty trailing parts, so "7;" still has a name slot holding
				// "". An entry without ";" has no [1] part; the exception reaches the catch and
				// the whole result becomes null.
				String[] secondWfSplit = indeciesIDs[j].split(";",-1);
				
				for (int k = 0; k < indeciesValuesForDocument.length; k++) {
					if(indeciesValuesForDocument[k] == null){
						continue;
					}
					// Only the text between the first and second "=" is carried over as the value.
					String[] firstWfSplit = indeciesValuesForDocument[k].split("=",-1);
					
					if(firstWfSplit[0].equalsIgnoreCase(secondWfSplit[1])){
						asIndecies[j] = secondWfSplit[0] + "=" + firstWfSplit[1];
						break;
					}
				}
			}
			return asIndecies;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
		
	}

	
	/**
	 * Method searches archive for document matching given indeces.
	 * @param sClassName class of document
	 * @param indexes value for each index to search by
	 * @return identyfikator pierwszego znalezionego pliku. Jesli nie znaleziono, zwracane jest -1.
	 */
	public static String CheckIfDocumentExists(String sClassName, String[] indexes) {
		log.trace("************ CheckIfDocumentExists(sClassName=" + sClassName + ", String[]) ************");

		// The result is "-1" when the class is unknown, no indexes are given, nothing matches or
		// any error occurs.
		String foundId = "-1";
		
		DBManagement dbm = new DBManagement();
		
		try {
			DocClassTable docClassTable = dbm.getDocClassByName(sClassName);
			if(docClassTable == null){
				throw new CUFException("Klasa dokumentow o nazwie " + sClassName + " nie istnieje w systemie");
			}
			
			if(indexes == null || indexes.length == 0){
				throw new CUFException("Nie podano indeksow do wyszukiwania dokumentu");
			}
			
			String docClassId = docClassTable.getId().toString();
			ArrayList<IndexTable> indexesForDocClass = DBManagement.GetAllIndecies(docClassId);
			
			HashMap hmIndecies = new HashMap();
			for (int i = 0; i < indexes.length; i++) {
				for (int j = 0; j < indexesForDocClass.size(); j++) {
					IndexTable indexTable = indexesForDocClass.get(j);
					
					if(indexTable != null){

						// Entries have the form "name=value" and names match ignoring case. An
						// entry with no value part has no [1] element; the exception ends in the
						// generic catch and the result stays "-1". Names not in the class are left
						// out of the search.
						String[] nameAndValueTable = indexes[i].split("=");						
						Long id = indexTable.getId();

						String indexName = null;
						if(id != null){
							IndexTable help = DBManagement.getIndex(id.toString());
							if(help != null){
								indexName = help.getIndexName();
							}
						}
						
						if(indexName != null && indexName.equalsIgnoreCase(nameAndValueTable[0])){
							hmIndecies.put(indexTable, nameAndValueTable[1]);
							break;
						}						
					}
				}
			}
			// The search runs as "admin" with empty date bounds. The first hit that carries a file
			// id is returned.
			ArrayList<DocumentData> listOfDocs = DBManagement.SearchDocClass(hmIndecies, docClassId, "admin", "", "", 0, 0, 0, 0, 0);
			if(listOfDocs != null && listOfDocs.size() > 0) {
				for(int i = 0; i < listOfDocs.size(); i ++) {
					Long fileId = listOfDocs.get(i).getLFileId();
					if(fileId != null) {
						foundId = String.valueOf(fileId);						
						break;
					}
				}
			}
		}
		catch(CUFException e){
			log.warn(e.getMessage());
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return foundId;
	}
	

	/**
	 * Pobieranie dokumentu wraz z indeksami i kontentem
	 * @param sFileId identyfikator pliku do pobrania
	 * @return dokument z indeksami i kontentem
	 */
	public static PlusWorkflowDocument GetDocument(String sFileId) {
		log.trace("************ GetDocument(sFileId=" + sFileId + ") ************");
		PlusWorkflowDocument doc = null;
		FilesManager fManager = new FilesManager();
		DBManagement dbm = new DBManagement();
		
		FileService fs = SpringContext.getBean(FileService.class);
		
		File oFile = null;
		InputStream inStream = null;
		byte buffer[] = null;
		
		try {
			WfFile file = fs.getFile(new Long(sFileId));
			if(file == null){
				throw new CUFException("Nie znaleziono dokumentu o identyfikatorze pliku " + sFileId);
			}
			else{
				log.info("Znaleziono dokument o identyfikatorze " + sFileId + ". Uzupelnianie informacji o dokumencie");
			}
			
			// Every failure below, including a missing row, gives null to the caller.
			// GetDocumentVersions skips versions for which this returns null.
			doc = new PlusWorkflowDocument();
			String fileName = file.getFileName();
			
			doc.setFileId(file.getId());
			doc.setDocName(file.getFileName());
			doc.setOrgDocName(file.getSystemFileName());
			// The extension is the text after the last dot: "scan.v2.pdf" gives "pdf", and a name
			// ending in a dot gives "". A name with no dot leaves ext unset.
			int lastDotPos = fileName.lastIndexOf(".");
			
			if(lastDotPos != -1 && lastDotPos != fileName.length()){
				String ext = fileName.substring(lastDotPos + 1, fileName.length());
				doc.setExt(ext);
			}
			
			doc.setDescr(file.getDescription());
			doc.setUploader(file.getUploader());
			doc.setIsCompressed(String.valueOf(file.isCompressed()));
			doc.setIsEncrypted(String.valueOf(file.isEncrypted()));
			doc.setCipherAlgorithm(file.getCipherAlgorithm());
			doc.setCipherKey(file.getCipherKey());
			
			Date uploadDate = file.getFileDate();
			if(uploadDate != null){
				// The upload date is formatted in the JVM's default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String sUploadDate = sdf.format(uploadDate);
				doc.setUploadDate(sUploadDate);
			}
			
			doc.setSize(file.getSize());
			doc.setVersion(GetVersionForFile(sFileId));
			doc.setComment(GetCommentForFile(sFileId));
			doc.setState(GetStateForFile(sFileId));
			
			// getPath() is joined to the name with no separator added, so the stored path is
			// expected to end with one. The class-directory paths set elsewhere in this class do
			// end with "/".
			String path = file.getPath() + fileName;
			oFile = new File(path);
			if(oFile != null && oFile.exists()) {

				inStream = new FileInputStream(oFile);
				// Content is attached only when the file exists and available() reports bytes. An
				// empty or missing file leaves bytes unset rather than empty.
				if(inStream != null && inStream.available() > 0) {
					buffer = new byte[inStream.available()];
					buffer = IOUtils.toByteArray(inStream);
					doc.setBytes(buffer);
				}
			}
			
			// Z FileID pobrac w BASEIDX poprzez wyszukanie FileID w tabelce wszystkich indeksow wszystkich klas dokumentow
			ArrayList<DocClassTable> docClasses = dbm.GetAllDocClasses();
		
			if(docClasses != null && docClasses.size() > 0){
				// The first class whose index table holds this file id supplies the class name,
				// class id and document id. Classes after it are not checked.
				for(DocClassTable docClass : docClasses){
					if(docClass == null){
						continue;
					}
					
					Long lDocClassId = docClass.getId();
					
					if(lDocClassId == null){
						continue;
					}
					
					DocumentData documentData = dbm.GetDocumentByFileId(lDocClassId.toString(),sFileId);
					if(documentData == null){
						continue;
					}
					else{
						doc.setDocClassName(docClass.getDocClassName());
						doc.setDocClassId(lDocClassId);
						doc.setDocId(documentData.getLDocumentId());
						break;
					}
				}
			}
		}
		catch (CUFException e) {
			doc = null;
			log.warn(e.getMessage());
		}
		catch (Exception e) {
			doc = null;
			log.error(e.getMessage(), e);
		}
		finally {
			try{
				if(inStream != null) inStream.close();
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		return doc;
	}
	
	/**
	 * Metoda zapisuje plik wraz z indeksami do archiwum
	 * @param sClassName - nazwa klasy dokumentow
	 * @param asIndicies - tablica indeksow, rozdzielanych =
	 * @param bytes - plik w postaci tablicy bitow
	 * @param sFileName - nazwa pliku
	 * @param sDescription - opis pliku
	 * @param sNewVersion
	 * @param sLogin - login uzytkownika
	 * @return identyfikator pliku
	 */
	public static int AddFileToArchive(String sClassName, String[] asIndicies, byte[] bytes,
									   String sFileName, String sDescription, String sNewVersion, String sLogin) {
		log.trace("************ AddFileToArchive(sClassName=" + sClassName + ", String[], byte[], sFileName=" + sFileName + ", sDescription=" + sDescription + ", sNewVersion=" + sNewVersion + ", sLogin=" + sLogin + ") ************");

		// A ByteArrayInputStream holds no resource, so it is not closed.
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		return AddFileToArchive(sClassName, asIndicies, bis, sFileName, sDescription, sNewVersion, sLogin);
	}
	
	
	/** Metoda dodaje plik do archiwum
	 * @param sClassName nazwa klasy dokumentow
	 * @param asIndicies tablica indeksow, rozdzielanych =
	 * @param is strumien wejsciowy do pliku
	 * @param sFileName nazwa pliku
	 * @param sDescription opis pliku
	 * @param sLogin login
	 * @return identyfikator pliku
	 */
	private static int AddFileToArchive(String sClassName, String[] asIndicies, InputStream is,
			   String sFileName, String sDescription, String sNewVersion, String sLogin) {
		
		log.trace("************ AddFileToArchive(sClassName=" + sClassName + ", String[], byte[], sFileName=" + sFileName + ", sDescription=" + sDescription + ", sNewVersion=" + sNewVersion + ", sLogin=" + sLogin + ") ************");
		boolean newVersion = false;
		// Only "true", in any letter case, saves a new version. Null, blank or any other text
		// saves a new document.
		if(StringUtils.isNotBlank(sNewVersion) && sNewVersion.equalsIgnoreCase("true")) {
			newVersion = true;
		}
		
		FileService fs = SpringContext.getBean(FileService.class);
		FileSaver saver = fs.getFileSaver();
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		// A class name that is not found gives null here, and the call then fails outside the try
		// below.
		DocumentClass dc = dcs.getDocumentClass(sClassName);
		Map<Long, Object> indexes = convertIndexes(asIndicies);
		// convertIndexTypes receives the same map object that later goes into the definition, so
		// whatever it changes is what the saver gets.
		fs.convertIndexTypes(indexes, dc.getId());
		
		try {
			DocumentDefinition fd = new DocumentDefinition();
			fd.setDocumentClassId(dc.getId());
			fd.setFileName(sFileName);
			fd.setDescription(sDescription);
			fd.setUserName(sLogin);
			fd.setIndexes(indexes);
			fd.setInputStream(is);
			fd.setSaveAsNewVersion(newVersion);
			WfFile file = saver.addFile(fd);
			return (int) file.getId();
		} catch (Exception e) {
			// Saver failures leave as unchecked CUFServiceException. Callers that return -1 take
			// it in their generic catch.
			throw new CUFServiceException(e) ;
		}
	}
	

	/**
	 * Konwertuje indeksy podane w postaci { "2=val", "3=val2" } na mape { 2l -> "val", 3l -> "val2" }
	 */
	private static Map<Long, Object> convertIndexes(String[] asIndicies) {
		Map<Long, Object> indexes = new HashMap<Long, Object>();
		for (String idx : asIndicies) {
			// split drops trailing empty parts: "3=" gives ["3"] and therefore the value "", while
			// "3=a=b" keeps only "a". The id part must parse as a long, or NumberFormatException
			// leaves the method. A repeated id keeps its last value.
			String[] split = idx.split("=");
	
			Long id = Long.valueOf(split[0]);
			Object value = (split.length > 1 ? split[1] : "");
			indexes.put(id, value);
		}
		return indexes;
	}


	/**
	 * Metoda daje identyfikator pliku po zapisaniu pliku wraz z indeksami do archiwum
	 * @param sClassName - nazwa klasy dokumentow
	 * @param asIndicies - tablica indeksow, rozdzielanych =
	 * @param fFile - obiekt pliku
	 * @param sDescription - opis pliku
	 * @param sNewVersion - czy plik jest nowa wersja
	 * @param sLogin - login uzytkownika
	 * @return identyfikator pliku
	 */
	public static int AddFileToArchive(String sClassName, String[] asIndicies, File fFile,
								       String sDescription, String sNewVersion, String sLogin){
		log.trace("************ AddFileToArchive(sClassName=" + sClassName + ", String[], File, sDescription=" + sDescription + ", sNewVersion=" + sNewVersion + ", sLogin=" + sLogin + ") ************");
		
		FileInputStream fis = null;
		
		try {
			// The stream stays open until addFile has returned, and is closed quietly on every
			// path.
			fis = new FileInputStream(fFile);
			return AddFileToArchive(sClassName, asIndicies, fis, fFile.getName(), sDescription, sNewVersion, sLogin);
		} catch (FileNotFoundException e) {
			throw new CUFServiceException(e);
		}
		finally {
			IOUtils.closeQuietly(fis);
		}
	}


	/** Pobiera dokument przez webserwis z innego systemu i zapisuje go w lokalnym archiwum w podanej klasie dokumentow z zadana wersja
	 * @param sURL - adres systemu zewnetrznego
	 * @param sFileId - identyfikator pliku
	 * @param sLogin - login do systemu zewnetrznego
	 * @param sPassword - haslo do systemu zewnetrznego
	 * @param sDomain - domena w systemie zewnetrznym
	 * @param sClassName - nazwa klasy dokumentow lokalnie
	 * @param sNewVersion - nowa wersja. Wartosc true lub false
	 * @param asIndicies - indeksy do przypisania dokumentowi
	 * @return
	 * - identyfikator pliku dodanego lokalnie
	 * - -1 w przypadku bledu
	 */
	public static int TransferFileToArchive(String sURL, String sFileId, String sLogin, String sPassword,
											String sDomain, String sClassName, String sNewVersion, String[] asIndicies){
		log.trace("************ TransferFileToArchive(sURL=" + sURL + ", sFileId=" + sFileId + ", sLogin, sPassword, sDomain=" + sDomain + ", sClassName=" + sClassName + ", sNewVersion=" + sNewVersion + ", asIndicies) ************");
		
		// Every failure gives -1. That includes CUFServiceException from AddFileToArchive, which
		// the generic catch below takes.
		int nFileId = -1;
		PlusWorkflowDocument document = null;
		File file = null;
		DBManagement dbm = new DBManagement();
		DocClassTable docClassTable = null;
		OutputStream out = null;
		UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
		String uploader = "admin";

		try{			
			docClassTable = dbm.getDocClassByName(sClassName);
			if(docClassTable == null){
				throw new CUFException("Klasa dokumentow o nazwie " + sClassName + " nie istnieje w systemie");
			}
			
			Long lDocClassId = docClassTable.getId();
			if(lDocClassId == null){
				throw new CUFException("Klasa dokumentow o nazwie " + sClassName + " nie posiada identyfikatora");
			}
			DocumentClassService dcs = ServiceFactory.getDocumentClassService();
			String sDocClassDirPath = dcs.getFullPathForDocClass(lDocClassId);
			
			if(StringUtils.isBlank(sDocClassDirPath)){
				throw new CUFException("Nie uzyskano sciezki do katalogu klasy dokumentow o nazwie " + sClassName);
			}

			// Nie istnieje sciezka po okresleniu ktorego mozna zidentyfikowac, ze jest to sciezka do katalogu, dlatego nalezy dodac zanak "/"
			if(!sDocClassDirPath.endsWith("/") && !sDocClassDirPath.endsWith("\\")){
				sDocClassDirPath += "/";
			}
			
			document = GetDocumentWS(sURL, sFileId, sLogin, sPassword, sDomain);
			if(document == null){
				throw new CUFException("Nie znaleziono pliku o identyfikatorze " + sFileId + " w systemie o adresie " + sURL);
			}
			
			String fullFilePath = sDocClassDirPath + document.getOrgDocName();
			File targetFile = new File(fullFilePath);
			// Canonical paths resolve ".." and links, so a remote name such as "../x" that would
			// land outside the class directory is refused before anything is written.
			if(!isInsideDirectory(new File(sDocClassDirPath), targetFile)){
				throw new CUFException("Nazwa pobranego pliku wskazuje poza katalog klasy dokumentow o nazwie " + sClassName);
			}
			file = targetFile;
			// createNewFile fails when the name already exists in the class directory, so the
			// download does not overwrite a file already there.
			if(!file.createNewFile()){
				throw new CUFException("Nie udalo sie utworzyc pobranego pliku w obecnym systemie");
			}
			
			out = new FileOutputStream(file);			
			out.write(document.getBytes());
			// FileOutputStream writes without buffering, so the content is complete on disk when
			// AddFileToArchive reopens the file by name. The stream itself is closed in finally.
			out.flush();

			// The remote uploader is kept only when a user of that name exists locally. Otherwise
			// the file is recorded as uploaded by "admin".
			if(uga.doesUserExist(document.getUploader())){
				uploader = document.getUploader();
			}
			
			nFileId = AddFileToArchive(sClassName, asIndicies, file, document.getDescr(), sNewVersion, uploader);
		}
		catch(CUFException e){
			log.warn(e.getMessage());
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		finally{
			try{
				if(out != null) out.close();
				// The file is deleted here whether archiving succeeded or not. On success,
				// AddFileToArchive has already read it by this point.
				if(file != null) file.delete();
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
			}			
		}
		return nFileId;
	}

	
	/**
	 * Sprawdza, czy plik znajduje sie wewnatrz podanego katalogu
	 */
	private static boolean isInsideDirectory(File directory, File file) throws java.io.IOException {
		String dirPath = directory.getCanonicalPath();
		// The trailing separator stops a sibling directory with a common prefix from passing.
		// Without it, "/arch/docs2/a" would start with the path of directory "/arch/docs".
		if(!dirPath.endsWith(File.separator)){
			dirPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}


	/** Dodaje plik do lokalnego archiwum w podanej klasie dokumentow
	 * @param sClassId - identyfikator klasy dokumentow
	 * @param userName - identyfikator uzytkownika dodajacego do archiwum
	 * @param sDescription - opis pliku
	 * @param fFile - obiekt pliku do dodania
	 * @return
	 * - identyfikator dodanego pliku
	 * - -1 w przypadku bledu
	 */
	private static int AddFileToClass(String sClassId, String userName, String sDescription, File fFile){
		log.trace("********** AddFileToClass(sClassId=" + sClassId + ", userName=" + userName + ", sDescription=" + sDescription + ", File) ******************");

		FileService fs = SpringContext.getBean(FileService.class);
		
		try {
			// Any failure returns -1. Unlike AddFileToArchive, no indexes are set on the
			// definition here.
			InputStream is = new FileInputStream(fFile);
			FileSaver saver = fs.getFileSaver();
			DocumentDefinition fd = new DocumentDefinition();
			fd.setDocumentClassId(new Long(sClassId));
			fd.setFileName(fFile.getName());
			fd.setDescription(sDescription);
			fd.setUserName(userName);
			fd.setInputStream(is);

			WfFile file = saver.addFile(fd);
			log.info("Dodano plik do archiwum");
			int id = (int) file.getId();
			return id;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return -1;
		}
	}
	

	/** Zapisywanie pliku o okreslonym identyfikatorze jako nowej wersji do archiwum
	 * @param sFileId - identyfikator pliku
	 * @param sFileName - nazwa pliku
	 * @param sPageCount - liczba stron pliku
	 * @param sDescription - opis pliku
	 * @param sOCRContent - treść OCR
	 * @param sLogin - identyfikator uzytkownika dodajacego do archiwum
	 * @param bytes - tablica bitow pliku
	 * @return
	 * - identyfikator dodanego pliku
	 * - -1 w przypadku bledu
	 */
	public static int SaveAsNewVersion(String sFileId,
									   String sFileName,
									   String sPageCount,
									   String sDescription, 
									   String sOCRContent,
									   String sLogin,
									   byte[] bytes){
		log.trace("************ SaveAsNewVersion(sFileId=" + sFileId + ", sFileName=" + sFileName + ", sPageCount=" + sPageCount + ", sDescription=" + sDescription + ", sOCRContent, sLogin=" + sLogin + ", byte[]) ************");
		
		int iFileId = -1;
		Long lFileId = null;
		String sClassName = "";
		String asIndicies[] = new String[0];
		ArrayList<String> forAsIndicies = null;
		WfFile file = null;
		ArrayList<IndexData> allIndecies = null;

		try{
			if(StringUtils.isBlank(sFileId)){
				throw new CUFException("Nie podano identyfikatora pliku");
			}
			try{
				// Ids must parse as a long of at least 1. Both kinds of failure become
				// CUFException and give -1.
				lFileId = Long.parseLong(sFileId);
				if(lFileId < 1){
					throw new CUFException("Identyfikator pliku nie jest wartoscia dodatnia");
				}
			}
			catch(NumberFormatException e){
				throw new CUFException("Identyfikator pliku nie jest wartoscia liczbowa");
			}
			
			FileService fs = SpringContext.getBean(FileService.class);
			
			file = fs.getFile(lFileId);
			if(file == null){
				throw new CUFException("Dokument o identyfikatorze pliku " + sFileId + " nie istnieje w systemie");
			}
			
			sClassName = GetDocClassNameForDocument(sFileId);
			if(StringUtils.isBlank(sClassName)){
				throw new CUFException("Nie uzyskano klasy dokumentow");
			}
			
			// The new version inherits the current indexes as "id=value" pairs, with blank values
			// left out. The "true" passed below forces version mode in AddFileToArchive.
			allIndecies = GetAllIndexesForDocument(sFileId);
			if(allIndecies != null && allIndecies.size() > 0){
				forAsIndicies = new ArrayList<String>();
				
				for(IndexData indexData : allIndecies){
					String indexValue = indexData.getValue();
					if(StringUtils.isBlank(indexValue)){
						continue;
					}
					String indexId = String.valueOf(indexData.getId());
					if(StringUtils.isBlank(indexId)){
						continue;
					}
					forAsIndicies.add(indexId + "=" + indexValue);
				}
				
				if(forAsIndicies != null && forAsIndicies.size() > 0){
					
					asIndicies = new String[forAsIndicies.size()];
					int counter = 0;
					
					for(String indexMapping : forAsIndicies){
						asIndicies[counter] = indexMapping;
						counter++;
					}
				}
			} 
				
			// CUFServiceException from the archive call is taken by the generic catch, so failures
			// still come back as -1.
			iFileId = AddFileToArchive(sClassName, asIndicies, bytes, sFileName, sDescription, "true", sLogin);
			
			if(iFileId > 0){
				log.info("Dodano nowa wersje dokumentu dla dokumentu o identyfikatorze pliku " + sFileId);
			} else{
				log.warn("Wystapil blad podczas dodawania nowej wersji dokumentu dla dokumentu o identyfikatorze pliku " + sFileId);
			}
		}
		catch(CUFException e){
			log.warn(e.getMessage());
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return iFileId;
	}
	

	/**
	 * Uaktualnia zawartość dokumentu o okreslonym identyfikatorze
	 * @param sFileId - identyfikator pliku
	 * @param bytes - bajty pliku
	 * @return true - jesli uaktualnienie sie powiodlo, false - w przeciwnym przypadku
	 */
	public static boolean UpdateDocumentContent(String sFileId, byte[] bytes) {
		
		boolean bResult = false;
		
		Long lFileId = null;
		WfFile file = null;
		String filePath = "";
		FileOutputStream fos = null;
		
		try{
			if(StringUtils.isBlank(sFileId)){
				throw new CUFException("Nie podano identyfikatora pliku");
			}
			
			try{
				lFileId = Long.parseLong(sFileId);
			
				if(lFileId < 1){
					throw new CUFException("Identyfikator pliku nie jest wartoscia dodatnia");
				}
			}
			catch (NumberFormatException e) {
				throw new CUFException("Identyfikator pliku nie jest wartoscia liczbowa");
			}
			
			FileService fs = SpringContext.getBean(FileService.class);
			
			file = fs.getFile(lFileId);
			if(file == null){
				throw new CUFException("Dokument o identyfikatorze pliku " + sFileId + " nie istnieje w systemie");
			}
			
			filePath = file.getFullPath();
			if(StringUtils.isBlank(filePath)){
				throw new CUFException("Brak sciezki do dokumentu o identyfikatorze pliku " + sFileId);
			}
			
			// An empty array is refused, so this method never truncates the stored file to zero
			// bytes.
			if(bytes == null || bytes.length == 0){
				throw new CUFException("Brak bajtow dokumentu");
			}
			
			// The file at its full path is overwritten in place. No new version is made and no
			// index is changed here.
			fos = new FileOutputStream(filePath);
			fos.write(bytes, 0, bytes.length);
			
			log.info("Uaktualniono zawartosc dokumentu o identyfikatorze pliku " + sFileId);
			bResult = true;
		}
		catch(CUFException e){
			log.warn(e.getMessage());
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		finally{
			try{
				if(fos != null) fos.close();
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}		
		return bResult;
	}


	/**
	 * Przenosi dokumenty z podanymi identyfikatorami miedzy klasami dokumentow
	 * @param DocIds - identyfikatory dokumentow oddzielane przecinkami
	 * @param sourceDocClassName - nazwa zrodlowej kalsy dokumentow
	 * @param destDocClassName - nazwa docelowej klasy dokumentow
	 * @param bCopyIndexes - czy kopiowac indeksy (w przypadku nie istniejacych indeksow w docelowej klasie nie kopiuje)
	 * @param bExecuteAddActions - czy wykonac akcje Po wartoscie "after add"
	 * @return
	 * - true - operacja przeniesienia zakonczyla sie sukcesem
	 * - false - w przeciwnym razie
	 */
	public static boolean MoveDocIdsBetweenDocClasses(String DocIds, 
													  String sourceDocClassName, 
													  String destDocClassName, 
													  boolean bCopyIndexes, 
													  boolean bExecuteAddActions){
		log.trace("************ MoveDocumentBetweenDocClasses(DocIds=" + DocIds + ", sourceDocClassName=" + sourceDocClassName + ", destDocClassName=" + destDocClassName + ", bCopyIndexes=" + String.valueOf(bCopyIndexes) + ", bExecuteAddActions=" + String.valueOf(bExecuteAddActions) + ") ************");
		
		boolean bSuccess = false;
		SharkTransaction st = null;
		
		try {
			st = Shark.getInstance().createTransaction();
			bSuccess = MoveDocIdsBetweenDocClasses(st, DocIds, sourceDocClassName, destDocClassName, bCopyIndexes, bExecuteAddActions);
			// The inner method reports failure by returning false, not by throwing, so a false
			// result still reaches commit. Rollback runs only when an exception escapes the
			// transaction handling itself.
			st.commit();
		}
		catch (Exception e) {
			// Each cleanup step has its own try, so a failure while emptying caches does not skip
			// the rollback.
			try{
				if(st != null) Shark.getInstance().emptyCaches(st);
			}
			catch (Exception e1) {
				log.error(e1.getMessage(), e1);
			}
			try{
				if(st != null) st.rollback();
			}
			catch (Exception e2) {
				log.error(e2.getMessage(), e2);
			}
			log.error(e.getMessage(), e);
		}
		finally{
			try{
				// ClearSharkTransaction runs on every path, after either commit or rollback.
				if(st != null) SharkFunctions.ClearSharkTransaction(st);
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}		
		
		return bSuccess;
	}
	
	
	/**
	 * Przenosi dokumenty z podanymi identyfikatorami miedzy klasami dokumentow
	 * @param st - obiekt transakcji
	 * @param DocIds - identyfikatory dokumentow oddzielane przecinkami
	 * @param sourceDocClassName - nazwa zrodlowej kalsy dokumentow
	 * @param destDocClassName - nazwa docelowej klasy dokumentow
	 * @param bCopyIndexes - czy kopiowac indeksy. W przypadku, gdy w zrodlowej klasie instnieje indeks, ktory nie istnieje w docelowej klasie nie jest ten indeks przenoszony. Jesli podana zostanie wartosc false, to nie sa przenoszone wszystkie indeksy
	 * @param bExecuteAddActions - czy wykonac akcje dla eventu (after add)
	 * @return
	 * - true - operacja przeniesienia zakonczyla sie sukcesem
	 * - false - w przeciwnym razie
	 */
	public static boolean MoveDocIdsBetweenDocClasses(SharkTransaction st,
										 			  String DocIds,
										 			  String sourceDocClassName, 
										 			  String destDocClassName, 
										 			  boolean bCopyIndexes, 
										 			  boolean bExecuteAddActions){
		log.trace("************ MoveDocumentBetweenDocClasses(SharkTransaction, DocIds=" + DocIds + ", sourceDocClassName=" + sourceDocClassName + ", destDocClassName=" + destDocClassName + ", bCopyIndexes=" + String.valueOf(bCopyIndexes) + ", bExecuteAddActions=" + String.valueOf(bExecuteAddActions) + ") ************");
		
		boolean bSuccess = true;
		String DocIdsTab[] = null;
		DocClassTable sourceDocClassTable = null;
		Long lSourceDocClassId = null;
		String sSourceDocClassId = null;
		DocumentData documentData = null;
		DBManagement dbm = new DBManagement();
		
		try{
			if(StringUtils.isBlank(DocIds)){
				throw new CUFException("Brak identyfikatorow dokumentow");
			}
			if(StringUtils.isBlank(sourceDocClassName)){
				throw new CUFException("Nie podano nazwy zrodlowej klasy dokumentow");
			}
			if(StringUtils.isBlank(destDocClassName)){
				throw new CUFException("Nie podano nazwy docelowej klasy dokumentow");
			}
			
			sourceDocClassTable = dbm.getDocClassByName(sourceDocClassName);
			if(sourceDocClassTable == null){
				throw new CUFException("Zrodlowa klasa dokumentow o nazwie " + sourceDocClassName + " nie istnieje w systemie");
			}
			
			lSourceDocClassId = sourceDocClassTable.getId();
			if(lSourceDocClassId == null){
				throw new CUFException("Zrodlowa klasa dokumentow o nazwie " + sourceDocClassName + " nie posiada identyfikatora");
			}
			
			sSourceDocClassId = lSourceDocClassId.toString();
			DocIdsTab = DocIds.split(",");
			
			// Ids are used exactly as split, without trimming. An id not found in the source class
			// is logged and skipped, and is not counted as a failure.
			for(String fileId : DocIdsTab){
				
				documentData = dbm.GetDocumentByFileId(sSourceDocClassId, fileId);
			
				if(documentData == null){
					log.info("Dokument o identyfikatorze " + fileId + " nie nalezy do klasy dokumentow o nazwie " + sourceDocClassName + ". Nie bedzie przenoszony do klasy " + destDocClassName);
				}
				else{
					log.info("Dokument o identyfikatorze " + fileId + " nalezy do klasy dokumentow o nazwie " + sourceDocClassName + ". Bedzie przenoszony do klasy " + destDocClassName);
					bSuccess = MoveDocumentBetweenDocClasses(st, fileId, destDocClassName, bCopyIndexes, bExecuteAddActions);
					
					// The first failed move stops the loop. Documents moved before it stay moved
					// within the same transaction.
					if(!bSuccess){
						throw new CUFException("Wystapil blad podczas przenoszenia jednego z dokumentow miedzy klasami " + sourceDocClassName + " a " + destDocClassName + ". Przerwanie procesu przenoszenia dokumentow");
					}
				}
			}
		}
		catch(CUFException e){
			bSuccess = false;
			log.warn(e.getMessage());
		}
		catch (Exception e) {
			bSuccess = false;
			log.error(e.getMessage(), e);
		}
		return bSuccess;
	}
	
	
	/**
	 * Przenosi dokument miedzy klasami dokumentow
	 * @param sFileId identyfikator dokumentu
	 * @param destDocClassName nazwa docelowej klasy dokumentow
	 * @param bCopyIndexes czy kopiowac indeksy. W przypadku, gdy w zrodlowej klasie instnieje indeks, ktory nie istnieje w docelowej klasie nie jest ten indeks przenoszony. Jesli podana zostanie wartosc false, to nie sa przenoszone wszystkie indeksy
	 * @return
	 * - true - operacja przeniesienia zakonczyla sie sukcesem
	 * - false - w przeciwnym razie
	 */
	public static boolean MoveDocumentBetweenDocClasses(String sFileId, String destDocClassName, boolean bCopyIndexes){
		log.trace("************ MoveDocumentBetweenDocClasses(SharkTransaction, sFileId=" + sFileId + ", destDocClassName=" + destDocClassName + ", bCopyIndexes=" + String.valueOf(bCopyIndexes) + ") ************");
		// Add actions default to true in this overload.
		return MoveDocumentBetweenDocClasses(sFileId, destDocClassName, bCopyIndexes, true);
	}
	
	
	/**
	 * Przenosi dokument miedzy klasami dokumentow
	 * @param sFileId identyfikator dokumentu
	 * @param destDocClassName nazwa docelowej klasy dokumentow
	 * @param bCopyIndexes czy kopiowac indeksy. W przypadku, gdy w zrodlowej klasie instnieje indeks, ktory nie istnieje w docelowej klasie nie jest ten indeks przenoszony. Jesli podana zostanie wartosc false, to nie sa przenoszone wszystkie indeksy
	 * @param bExecuteAddActions - czy wykonac akcje dla eventu (after add)
	 * @return
	 * - true - operacja przeniesienia zakonczyla sie sukcesem
	 * - false - w przeciwnym razie
	 */
	public static boolean MoveDocumentBetweenDocClasses(String sFileId, String destDocClassName, boolean bCopyIndexes, boolean bExecuteAddActions){
		log.trace("************ MoveDocumentBetweenDocClasses(sFileId=" + sFileId + ", destDocClassName=" + destDocClassName + ", bCopyIndexes=" + String.valueOf(bCopyIndexes) + ", bExecuteAddActions=" + String.valueOf(bExecuteAddActions) + ") ************");
		
		boolean bSuccess = false;
		SharkTransaction st = null;
		
		try {
			st = Shark.getInstance().createTransaction();
			bSuccess = MoveDocumentBetweenDocClasses(st, sFileId, destDocClassName, bCopyIndexes, bExecuteAddActions);
			st.commit();
		}
		catch (Exception e) {
			try{
				if(st != null) Shark.getInstance().emptyCaches(st);
			}
			catch (Exception e1) {
				log.error(e1.getMessage(), e1);
			}
			try{
				if(st != null) st.rollback();
			}
			catch (Exception e2) {
				log.error(e2.getMessage(), e2);
			}
			log.error(e.getMessage(), e);
		}
		finally{
			try{
				if(st != null) SharkFunctions.ClearSharkTransaction(st);
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}		
		
		return bSuccess;
	}
	
	
	/**
	 * Przenosi dokument miedzy klasami dokumentow
	 * @param st - obiekt transakcji
	 * @param sFileId identyfikator dokumentu
	 * @param destDocClassName nazwa docelowej klasy dokumentow
	 * @param bCopyIndexes czy kopiowac indeksy (do poprawnego dzialania metody niezbedne jest, aby LABEL indeksow w obu klasach byl ten sam)
	 * @return
	 * - true - operacja przeniesienia zakonczyla sie sukcesem
	 * - false - w przeciwnym razie
	 */
	public static boolean MoveDocumentBetweenDocClasses(SharkTransaction st, String sFileId, String destDocClassName, boolean bCopyIndexes){	
		log.trace("************ MoveDocumentBetweenDocClasses(SharkTransaction, sFileId=" + sFileId + ", destDocClassName=" + destDocClassName + ", bCopyIndexes=" + String.valueOf(bCopyIndexes) + ") ************");
		// Add actions default to true in this overload.
		return MoveDocumentBetweenDocClasses(st, sFileId, destDocClassName, bCopyIndexes, true);
	}
	
	
	/**
	 * Przenosi dokument miedzy klasami dokumentow
	 * @param st - obiekt transakcji
	 * @param sFileId identyfikator dokumentu
	 * @param destDocClassName nazwa docelowej klasy dokumentow
	 * @param bCopyIndexes czy kopiowac indeksy. W przypadku, gdy w zrodlowej klasie instnieje indeks, ktory nie istnieje w docelowej klasie nie jest ten indeks przenoszony. Jesli podana zostanie wartosc false, to nie sa przenoszone wszystkie indeksy
	 * @param bExecuteAddActions - czy wykonac akcje dla eventu (after add)
	 * @return
	 * - true - operacja przeniesienia zakonczyla sie sukcesem
	 * - false - w przeciwnym razie
	 */
	public static boolean MoveDocumentBetweenDocClasses(SharkTransaction st, 
										 				String sFileId, 
										 				String destDocClassName, 
										 				boolean bCopyIndexes, 
										 				boolean bExecuteAddActions) {
		
		log.trace("************ MoveDocumentBetweenDocClasses(SharkTransaction, sFileId=" + sFileId + ", destDocClassName=" + destDocClassName + ", bCopyIndexes=" + String.valueOf(bCopyIndexes) + ", bExecuteAddActions=" + String.valueOf(bExecuteAddActions) + ") ************");
		
		boolean res = false;
		DBManagement dbm = new DBManagement();
		
		DocumentClass destDocClassTable = null;
		Long lDestDocClassId = null;
		WfFile file = null;
		File newFile = null;
		Long lFileId = null;
		boolean bFileMoved = false;
		DocumentData documentData = null;
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		
		try{
			if(StringUtils.isBlank(sFileId)){
				throw new CUFException("Nie podano identyfikatora pliku");
			}
			
			try{
				lFileId = Long.parseLong(sFileId);
				
				if(lFileId < 1){
					throw new CUFException("Identyfikator pliku nie jest wartoscia dodatnia");
				}
			}
			catch (NumberFormatException e) {
				throw new CUFException("Identyfikator pliku nie jest wartoscia liczbowa");
			}
			
			destDocClassTable = dcs.getDocumentClass(destDocClassName);
			if(destDocClassTable == null){
				throw new CUFException("Docelowa klasa dokumentow o nazwie " + destDocClassName + " nie istnieje w systemie");
			}
	
			lDestDocClassId = destDocClassTable.getId();
			if(lDestDocClassId == null){
				throw new CUFException("Docelowa klasa dokumentow o nazwie " + destDocClassName + " nie posiada identyfikatora");
			}

			// Sprawdzenie, czy dokument o identyfikatorze sFileId istnieje juz w klasie dokumentow o identyfikatorze lDestDocClassId, jesli nie nalezy przeniesc dokument
			DocumentData documentDataChecker = dbm.GetDocumentByFileId(lDestDocClassId.toString(), sFileId);
			// A document already indexed in the destination class is refused, so it is never
			// indexed there twice.
			if(documentDataChecker != null){
				throw new CUFException("Dokument o identyfikatorze " + sFileId + " znajduje sie juz w klasie dokumentow o nazwie " + destDocClassName);
			}
			
			FileService fs = SpringContext.getBean(FileService.class);
			
			file = fs.getFile(lFileId);
			if(file == null){
				throw new CUFException("Nie znaleziono dokumentu o identyfikatorze " + sFileId);
			}

			String sFileName = file.getFileName();
			String sFilePath = file.getPath();
			
			String sOldPath = sFilePath + sFileName;
			
			// The file must exist at its recorded path before anything else changes. This check
			// runs before the disk move and before the index changes.
			newFile = new File(sOldPath);
			if(newFile == null || !newFile.exists()){
				throw new CUFException("Dokument nie istnieje w okreslonej dla niego lokalizacji " + sOldPath);
			}
			
			ArrayList<DocClassTable> allDocClasses = dbm.GetAllDocClasses();
			if(allDocClasses == null || allDocClasses.size() == 0){
				throw new CUFException("Brak klas dokumentow w systemie");
			}
	
			for(DocClassTable docClassTable : allDocClasses){
				if(docClassTable == null){
					continue;
				}
				
				Long lDocClassId = docClassTable.getId();
				
				// Nie szukamy dokumentu w docelowej klasie, bo nie istnieje w niej (poza tym przy niektorych bazach danych juz samo odpytywanie tabel indeksowych istniejacych, a z uproszczen DBMS nie istniejacych rzuca wyjatek, ktory dalej juz nie pozwala na wykonywanie dalszych kwerend)
				if(lDocClassId == null || lDocClassId.longValue() == lDestDocClassId.longValue()){
					continue;
				}
				
				String docClassName = docClassTable.getDocClassName();
				documentData = dbm.GetDocumentByFileId(lDocClassId.toString(), sFileId);
				
				if(documentData == null){
					continue;
				}
				else {
					
					// The disk move and the index rewrite run once, for the first source class
					// that holds the document. Every source class found after that, later ones
					// included, still loses its index row below.
					if(!bFileMoved){
						Long destDocClassId = destDocClassTable.getId();
						String sDocClassDirPath = dcs.getFullPathForDocClass(destDocClassId);
						if(sDocClassDirPath != null && !sDocClassDirPath.endsWith("/") && !sDocClassDirPath.endsWith("\\")){
							sDocClassDirPath += "/";
						}
						// Sciezka uzyskana z metody getFullPathForClass(ID) powinna wskazywac folder docelowy
						if(sDocClassDirPath != null && !sDocClassDirPath.equals(sFilePath)){
							
							String sNewPath = sDocClassDirPath + sFileName;
							File fileToMove = new File(sOldPath);
							// renameTo reports failure by returning false rather than throwing,
							// for example when the target exists or lies on another file system,
							// so the result is checked explicitly.
							boolean bSuccess = fileToMove.renameTo(new File(sNewPath));
							
							if(!bSuccess){
								throw new CUFException("Nie udalo sie przeniesc pliku do lokalizacji dla klasy dokumentow o nazwie " + destDocClassName);
							}
							
							// The stored path changes only after the rename succeeded, so the
							// record is not pointed at a location the file has not reached.
							file.setPath(sDocClassDirPath);
							
							fs.updateFile(file);
						}
						HashMap<Long, Object> hmMapping = new HashMap<Long, Object>();
						
						if(bCopyIndexes){	
							log.info("Przepisywanie indeksow");
							List<IndexData> allIndexes = documentData.getAlIndecies();
							
							if(allIndexes != null && allIndexes.size() > 0){
								
								for(IndexData indexData : allIndexes){
									if(indexData == null){
										continue;
									}
									
									Long id = indexData.getId();
									
									String indexName = null, indexType = null;
									if(id != null){
										IndexTable help = DBManagement.getIndex(id.toString());
										if(help != null) {
											indexName = help.getIndexName();
											indexType = help.getIndexType();
										}
									}
									
									String indexValue = indexData.getValue();

									// A missing name, value or type becomes "" so the lookups
									// below never see null. An empty name matches no destination
									// index unless one is itself named "".
									if(indexName == null){
										indexName = "";
									}
									if(indexValue == null){
										indexValue = "";
									}
									if(indexType == null){
										indexType = "";
									}
									
									// Indexes are matched to the destination by exact,
									// case-sensitive name. They are kept only when the index types
									// agree, ignoring case; all others are dropped. With
									// bCopyIndexes false the map stays empty and an empty mapping
									// is sent.
									Long destDocClassIndexId = GetIndexIdForDocClass(destDocClassName, indexName);
									
									if(destDocClassIndexId != null){
										IndexTable help = DBManagement.getIndex(destDocClassIndexId.toString());
										if(help != null){
											String destDocClassIndexType = help.getIndexType();
											if(destDocClassIndexType != null && destDocClassIndexType.equalsIgnoreCase(indexType)) {
												hmMapping.put(destDocClassIndexId, indexValue);
												log.info(indexName + ": " + indexValue);
											}
										}
									}
								}
							}
						}
						long iSuccess = -1;
						
						iSuccess = fs.changeFileIndexes(new Long(sFileId), hmMapping);

						// A return of -1 from changeFileIndexes is the only result treated as a
						// failed index move.
						if(iSuccess == -1) {
							throw new CUFException("Nie udalo sie przeniesc pliku do klasy dokumentow o nazwie " + destDocClassName);
						}
						bFileMoved = true;
					}// Koniec if(!bFileMoved)
					// The source row is removed for every class other than the destination that
					// holds this file id. A file indexed in several classes ends up indexed only
					// in the destination.
					boolean bSuccess = RemoveDocumentFromDocClass(docClassName, sFileId);
					
					if(!bSuccess){
						throw new CUFException("Nie udalo sie poprawnie przeprowadzic procesu przenoszenia pliku do klasy dokumentow o nazwie " + destDocClassName + ". Wystapil blad podczas usuwania dokumentu z klasy " + docClassName);
					}
				}
			}
			// This point is also reached when no class other than the destination held the file
			// id. In that case nothing has changed and the result is still true.
			res = true;
		}
		catch(CUFException e){
			log.warn(e.getMessage());
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return res;
	}
	
	
	/**
	 * Usuniecie wszystkich indeksow dokumentu ze wskazanej klasy przy wykorzystaniu FILEID
	 * @param sDocClassName - nazwa klasy dokumentow
	 * @param sFileId - identyfikator pliku
	 * @return czy udalo sie usunac
	 */
	public static boolean RemoveDocumentFromDocClass(String sDocClassName, String sFileId) {
		log.trace("************ RemoveDocumentFromDocClass(sDocClassName=" + sDocClassName + ", sFileId=" + sFileId + ") ************");
		
		Connection con = null;
		PreparedStatement st = null;
		boolean res = false;
		DBManagement dbm = new DBManagement();
		
		try{
			DocClassTable docClassTable = dbm.getDocClassByName(sDocClassName);
			if(docClassTable == null){
				throw new CUFException("Klasa dokumentow o nazwie " + sDocClassName + " nie istnieje w systemie");
			}
			
			Long lDocClassId = docClassTable.getId();
			if(lDocClassId == null){
				throw new CUFException("Klasa dokumentow o nazwie " + sDocClassName + " nie posiada indentyfikatora");
			}

			// Index tables are named after the class id with a fixed prefix: class 12 uses
			// "pm_idx00012". The name has to be concatenated because identifiers cannot be bound.
			// It is built from a Long, so only digits are appended, while the file id is bound as
			// a parameter.
			String sIndexesTable = "pm_idx000" + lDocClassId.toString();
			String sQuery = "delete from " + sIndexesTable + " where fileid = ?";
			
			con = DBManagement.ConnectToDB();
			// With no open connection nothing is deleted and the result stays false.
			if(con != null && !con.isClosed()){
				st = con.prepareStatement(sQuery);
				st.setString(1, sFileId);
				log.info("Query: " + sQuery);
				// This deletes every row of this class's table for the file id. Deleting zero rows
				// still counts as success.
				st.execute();
				res = true;
			}
		}
		catch (CUFException e) {
			log.warn(e.getMessage(), e);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		finally{
			if(st != null){
				try {
					st.close();
				} catch (SQLException sqle) {
					log.error(sqle.getMessage(), sqle);
				}
			}
			DBManagement.CloseConnection(con);
		}	
		return res;
	}
	
	
	/**
	 * Kasowanie dokumentu o zadanym identyfikatorze
	 * @param sFileId - identyfikator pliku
	 * @return true - jesli usunieto
	 * @throws CUFException
	 * @throws Exception
	 */
	public static boolean DeleteDocumentFromArchive(String sFileId) throws CUFException, Exception {
		FileService fs = SpringContext.getBean(FileService.class);
		// A non-numeric id throws NumberFormatException before anything is deleted.
		fs.deleteFile(Long.valueOf(sFileId));
		return true;
	}
	
	
		
	/**
	 * Dodanie pliku
	 * Metoda jako parametr index dostaje mapę mapping zawierającą nazwe indeksu i jego wartość
	 * @param processId - identyfikator procesu
	 * @param activityId - identyfikator aktywności
	 * @param docClassName - nazwa klasy dokumentów
	 * @param description - opis pliku
	 * @param hmMapping - Mapa indeksow do indeksow klasy dokumentow, ktore wymagaja uzupelnienia. Klucz do mapy to nazwa indeksu, wartosc to wartosc indeksu.
	 * @param bNewVersion - czy plik jest nowa wersja
	 * @param uploader - identyfikator uzytkownika (ktory dodaje dokument)
	 * @param tempFileLocation - lokalizacja pliku, ktory ma być dodany
	 * @param orgFileName - original file name
	 * @return numer identyfikacyjny pliku
	 */
	public static long AddFileToProcess(String processId,
										String activityId,
										String docClassName,
										String description,
										String hmMapping,
										boolean bNewVersion,
										String uploader,
										String tempFileLocation,
										String orgFileName){
		log.trace("************ AddFileToProcess(processId=" + processId + ", activityId=" + activityId + ", docClassName=" + docClassName + ", description=" + description + ", hmMapping=" + hmMapping + ", bNewVersion=" + String.valueOf(bNewVersion) + ", uploader=" + uploader + ", tempFileLocation=" + tempFileLocation + ", orgFileName=" + orgFileName + ") ************");
		// Defaults: not added only as a template, and add actions executed.
		return AddFileToProcess(processId, activityId, docClassName, description, hmMapping, bNewVersion, uploader, tempFileLocation, orgFileName, false);
	}


	/**
	 * Dodanie pliku
	 * Metoda jako parametr index dostaje mapę mapping zawierającą nazwe indeksu i jego wartość
	 * @param processId - identyfikator procesu
	 * @param activityId - identyfikator aktywnosci
	 * @param docClassName - nazwa klasy dokumentow
	 * @param description - opis pliku
	 * @param hmMapping - Mapa indeksow do indeksow klasy dokumentow, ktore wymagaja uzupelnienia. Klucz do mapy to nazwa indeksu, wartosc to wartosc indeksu.
	 * @param bNewVersion - czy plik jest nowa wersja
	 * @param uploader - identyfikator uzytkownika (ktory dodaje dokument)
	 * @param tempFileLocation - lokalizacja pliku, ktory ma byc dodany
	 * @param orgFileName - original file name
	 * @param bOnlyDT - jesli dokument jest dodawany bezposrednio z szablonu
	 * @return numer identyfikacyjny pliku
	 */
	public static long AddFileToProcess(String processId,
										String activityId,
										String docClassName,
										String description,
										String hmMapping,
										boolean bNewVersion,
										String uploader,
										String tempFileLocation,
										String orgFileName,
										boolean bOnlyDT){
		log.trace("************ AddFileToProcess(processId=" + processId + ", activityId=" + activityId + ", docClassName=" + docClassName + ", description=" + description + ", hmMapping=" + hmMapping + ", bNewVersion=" + String.valueOf(bNewVersion) + ", uploader=" + uploader + ", tempFileLocation=" + tempFileLocation + ", orgFileName=" + orgFileName + ", bOnlyDT=" + String.valueOf(bOnlyDT) + ") ************");
		// Add actions default to true in this overload.
		return AddFileToProcess(processId, activityId, docClassName, description, hmMapping, bNewVersion, uploader, tempFileLocation, orgFileName, bOnlyDT, true);
	}
	
	
	/**
	 * Dodanie pliku
	 * Metoda jako parametr index dostaje mapę mapping zawierającą nazwe indeksu i jego wartość
	 * @param processId - identyfikator procesu
	 * @param activityId - identyfikator aktywnosci
	 * @param docClassName - nazwa klasy dokumentow
	 * @param description - opis pliku
	 * @param hmMapping - Mapa indeksow do indeksow klasy dokumentow, ktore wymagaja uzupelnienia. Klucz do mapy to nazwa indeksu, wartosc to wartosc indeksu.
	 * @param bNewVersion - czy plik jest nowa wersja
	 * @param uploader - identyfikator uzytkownika (ktory dodaje dokument)
	 * @param tempFileLocation - lokalizacja pliku, ktory ma byc dodany
	 * @param orgFileName - original file name
	 * @param bOnlyDT - czy plik w postaci szablonu
	 * @param bExecuteActions - czy wykonac akcje dla eventu (after add)
	 * @return numer identyfikacyjny pliku
	 */
	public static long AddFileToProcess(String processId,
										String activityId,
										String docClassName,
										String description,
										String hmMapping,
										boolean bNewVersion,
										String uploader,
										String tempFileLocation,
										String orgFileName,
										boolean bOnlyDT,
										boolean bExecuteActions){
		log.trace("************ AddFileToProcess(processId=" + processId + ", activityId=" + activityId + ", docClassName=" + docClassName + ", description=" + description + ", hmMapping=" + hmMapping + ", bNewVersion=" + String.valueOf(bNewVersion) + ", uploader=" + uploader + ", tempFileLocation=" + tempFileLocation + ", orgFileName=" + orgFileName + ", bOnlyDT=" + String.valueOf(bOnlyDT) +  ", bExecuteActions=" + String.valueOf(bExecuteActions) +") ************");
		
		InputStream fis = null;
		try{
			DocumentClassService dcs = ServiceFactory.getDocumentClassService();
			DocumentClass dc = dcs.getDocumentClass(docClassName);
			FileService fs = SpringContext.getBean(FileService.class);
			
			// The stream is closed in finally, after addFile has returned. The temporary file
			// itself is left where it is.
			fis = new FileInputStream(new File(tempFileLocation));
			
			// hmMapping holds "name=value" pairs separated by ";" and is keyed by index name, not
			// id. A value that cannot be converted to its index type throws, and nothing is saved.
			Map<Long, Object> hmDocClassIndecies = DecomposeHmMapping(hmMapping, docClassName, ";", "=");
			FileSaver saver = fs.getFileSaver();
			DocumentDefinition fd = new DocumentDefinition();
			fd.setDocumentClassId(dc.getId());
			fd.setFileName(orgFileName);
			fd.setDescription(description);
			fd.setUserName(uploader);
			fd.setInputStream(fis);
			fd.setProcessId(processId);
			fd.setActivityId(activityId);
			fd.setIndexes(hmDocClassIndecies);
			fd.setSaveAsNewVersion(bNewVersion);
			WfFile file = saver.addFile(fd);
			
			int id = (int) file.getId();
			return id;
		} catch (Exception e){
			// Every failure leaves as ServiceException, including an unknown class name, which
			// fails on dc inside the try.
			throw new ServiceException(e);
		} finally {
			IOUtils.closeQuietly(fis);
		}
	}
	

	/**
	 * This turns "name=value;name2=value2" into a map from index id to a value typed by the index
	 * type in docClassName. firstSplit and secondSplit are regular expressions for String.split.
	 * Names not found in the class by exact, case-sensitive match are dropped.
	 */
	private static Map<Long, Object> DecomposeHmMapping(String hmMapping, String docClassName, String firstSplit, String secondSplit) throws Exception {
		Map<Long, Object> hmDocClassIndecies = new HashMap<Long, Object>();
		DBManagement dbm = new DBManagement();
		
		if (!StringUtils.isBlank(hmMapping)) {
			// Deaportacja danych z hmMapping
					String[] semicolonSplit = hmMapping.split(firstSplit);
					for (String oneSemicolonSplit : semicolonSplit) {
						String firstSplitTab[] = oneSemicolonSplit.split(secondSplit);
						// split without a limit drops a trailing empty part, so "name=" has length
						// 1 and is skipped like an entry with no separator. An index cannot be set
						// to an empty value this way.
						if(firstSplitTab.length == 1){
							continue;
						}
						else{
							Long indexId  = GetIndexIdForDocClass(docClassName, firstSplitTab[0]);
							if(indexId != null){
							String indexValue  = "";
							// Splitting again with -1 keeps every part, so a value containing the
							// separator is rebuilt whole: "Opis=a=b" gives the value "a=b".
							String[] testSecondSplit = oneSemicolonSplit.split(secondSplit, -1);
							
							for (int k = 1; k < testSecondSplit.length; k++) {
								if(k < testSecondSplit.length - 1){
									indexValue += testSecondSplit[k] + secondSplit;
								}
								else{
									indexValue += testSecondSplit[k];	
								}
							}
							
							IndexTable index = dbm.getIndex(indexId.toString());

							if(index != null){
								if(index.getIndexType().compareToIgnoreCase("integer") == 0){
									// A non-numeric value throws NumberFormatException here.
									// AddFileToProcess wraps that in ServiceException, so the file
									// is not saved.
									Long LValue = new Long(indexValue);
									hmDocClassIndecies.put(indexId, LValue);
								}
								else if(index.getIndexType().compareToIgnoreCase("float") == 0){
									Float FValue = null;
									// Backslashes and spaces are removed and a decimal comma
									// becomes a dot: "1 234,50" turns into "1234.50".
									String sVariableValue = indexValue.replaceAll("[\\\\]","");
									sVariableValue = sVariableValue.replaceAll("[,]", ".");
									sVariableValue = sVariableValue.replaceAll("[ ]", "");
									FValue = new Float(sVariableValue);
									hmDocClassIndecies.put(indexId, FValue);
								}
								else if(index.getIndexType().compareToIgnoreCase("date") == 0){
									Date DValue = null; 
									try{
										String sDate = indexValue;
										// Backslash, hyphen and dot separators all become "/", so
										// values written with any of them reach Date.parse in
										// slash form. How day, month and year are read is then up
										// to Date.parse, in the local time zone.
										sDate = sDate.replaceAll("[\\\\]", "/");
										sDate = sDate.replaceAll("[-]", "/");
										sDate = sDate.replaceAll("[.]", "/");
										
										long time = Date.parse(sDate);
										
										DValue = new Date(time);
									}
									catch(Exception e){
										// Jesli wystapi blad, wstawiaj date 01.01.1970
										DValue = new Date(0);
									}
									hmDocClassIndecies.put(indexId, DValue);
								}
								else{
									hmDocClassIndecies.put(indexId, indexValue);
								}
								}
							}
						}
					}
		}
		
		return hmDocClassIndecies;
	}
	
	
	/**
	 * Zapisuje dane indeksu do bazy (podczsa transakcji), a gdy istnieje, to tworzy wersji dokumentu
	 * Metoda powinna byc uzyta tylko, w przypadku gdy nie chcemy uruchamiac dla danego dokumentu akcji na eventach
	 * @param sharkTransaction Transakcja
	 * @param fileId identyfikator pliku
	 * @param userName identyfikator uzytkownika dodajacego plik do archiwum
	 * @param docClassId identyfikator klasy dokumentow
	 * @param indexes tabela indeksow oraz ich wartosci
	 * @return
	 * - DocumentActionResult wynik dodania dokumentow
	 * @throws Exception
	 */
	private static FileVersionsManager.DocumentActionResult saveIndexesOrNewVersionWithoutExecuteClassActions(SharkTransaction sharkTransaction, String fileId, String userName, String docClassId, HashMap<String, Object> indexes, DocClassTable docClassTable, boolean asNewVersionIfPossible) throws Exception {
		
		long iDocID = 0;
		long parentFileId = 0;
		boolean replaced = false;
		DBManagement dbm = new DBManagement();
		
		// The copy lets "fileID" be left out of the search without changing the caller's map.
		// SaveIndeciesToDB below still receives the full map.
		HashMap<String, Object> indexesMap = (HashMap<String, Object>) indexes.clone();
		indexesMap.remove("fileID");

		if(asNewVersionIfPossible) {	
			DocumentSearch documentSearch = DocumentSearch.buildFromIndexesMap(userName, 0l, docClassId, indexesMap);
			List<ExtendedDocumentData> l = documentSearch.list();

			// Only a single match becomes the parent. No match, or several matches, saves the file
			// as a first version.
			if (l.size() == 1) {
				parentFileId = l.get(0).getLFileId();
				iDocID  = l.get(0).getLDocumentId();
			}
		}

		if (parentFileId > 0 && iDocID >= 0) {
			try {
				FileVersionsManager manager = new FileVersionsManager();
				long lFileId = Long.parseLong(fileId);
				replaced = manager.setExistingFileAsNewVersion(parentFileId,lFileId, userName, docClassId);
			} catch (Exception e) {
				// A failed attachment is logged, and the method falls through to saving the file
				// as a first version with its own index row.
				log.error(e.getMessage(), e);
			}
		}
		
		if(!replaced) {				
			long lFileId = Long.parseLong(fileId);
			FileVersionsManager.setFileAsFirstVersion(lFileId, userName);
			iDocID = dbm.SaveIndeciesToDB(sharkTransaction, indexes, docClassTable, Long.valueOf(fileId));
		}
		// parentFileId stays 0 when the file was not attached to an existing document.
		return new FileVersionsManager.DocumentActionResult(iDocID, parentFileId);
	}

	
	/**
	 * Sprawdzenie czy dokument istnieje w systemie (webservice)
	 * @param sURL - adres systemu, na ktorym istnieje sprawdzany dokument
	 * @param sDestClass - nazwa docelowej klasy dokumentow
	 * @param indexes - labele i wartosci indeksow w postaci "label=value"
	 * @param sLogin - nazwa uzytkownika
	 * @param sPassword - haslo uzytkownika
	 * @return
	 * - identyfikator dokumentu lub -1, jesli nie istnieje
	 */
	public static String CheckIfDocumentExistsWS(String sURL, String sDestClass, String[] indexes, String sLogin, String sPassword){
		log.trace("************ CheckIfDocumentExistsWS(sURL=" + sURL + ", sDestClass=" + sDestClass + ", String[], sLogin, sPassword) ************");
		
		String sExists = "-1";

		// The WSDL is fetched from sURL plus "/services/ArchiveServices?wsdl", and calls go to the
		// same address without the query.
		String WSDLURL = sURL + "/services/ArchiveServices?wsdl";
		String WSDLURL2 = sURL + "/services/ArchiveServices";
		String Namespace = "http://CUF.services.talrarex.com";
		String ServiceName = "ArchiveServices";
		
		try {
			log.debug("Sprawdzanie czy dokument istnieje w systemie " + sURL + " w klasie dokumentow " + sDestClass);
			
			QName serviceQN = new QName(Namespace, ServiceName);
			javax.xml.rpc.ServiceFactory serviceFactory = javax.xml.rpc.ServiceFactory.newInstance();
			Service service = serviceFactory.createService(new java.net.URL(WSDLURL), serviceQN);
			Call call = (Call) service.createCall();
			call.setOperationName(new QName("DoesDocumentExistInDocClass"));
			call.setTargetEndpointAddress(WSDLURL2);
			
			log.debug("Invoke DoesDocumentExistInDocClass: User=" + sLogin + "; Class=" + sDestClass);
			// Parameters are positional, so their order must match the remote operation's
			// signature.
			Object params[] = { sLogin, sPassword, sDestClass, indexes } ;
			log.debug("Uzycie Web Service'u ArchiveServices");
			
			Object result = call.invoke(params);
			if(result != null) {
				// The remote result is passed on as text. "-1" remains when the call returns null
				// or fails.
				sExists = result.toString();
			} 
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return sExists;
	}
	
	
	/**
	 * Pobranie klas dokumentow z systemu nr2
	 * @param sURL - adres systemu, w ktorym znajduja sie szukane klasy dokumentow
	 * @param sLogin - nazwa uzytkownika
	 * @param sPassword - hasło uzytkownika
	 * @return
	 * - tablica klas dokumentow lub null, jesli podany system nie istnieje
	 */
	public static String[] GetDocClassesIDsWithNamesWS(String sURL, String sLogin, String sPassword){
		log.trace("************ GetDocClassesIDsWithNamesWS(sURL=" + sURL + ", sLogin, sPassword) ************");
		
		String WSDLURL = sURL + "/services/ArchiveServices?wsdl";
		String WSDLURL2 = sURL + "/services/ArchiveServices";
		String Namespace = "http://CUF.services.talrarex.com";
		String ServiceName = "ArchiveServices";
		
		try {
			
			log.debug("Pobieranie identyfikatorow i nazw klas z systemu " + sURL);
			
			QName serviceQN = new QName(Namespace,ServiceName);
			javax.xml.rpc.ServiceFactory serviceFactory = javax.xml.rpc.ServiceFactory.newInstance();
	
			Service service = serviceFactory.createService(new java.net.URL(WSDLURL), serviceQN);
			Call call = (Call) service.createCall();
			call.setOperationName(new QName("GetArchiveDocClasses"));
			call.setTargetEndpointAddress(WSDLURL2);
			
			log.debug("Invoke GetArchiveDocClasses: User=" + sLogin);
			Object params[] = { sLogin, sPassword } ;
			
			log.debug("Uzycie Web Service'u ArchiveServices");
			String sDocClasses = call.invoke(params).toString();
			// The remote reply is one string with entries separated by "$". The brackets make "$"
			// literal, since a bare "$" in a regex is an end-of-input anchor. A null reply throws
			// here and yields null.
			String sDocClassesTable[] = sDocClasses.split("[$]");
			return sDocClassesTable;
		} 
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	
	/**
	 * Pobranie indeksow dla klasy dokumentow z systemu nr2
	 * @param sURL - adres systemu, w ktorym znajduja sie szukane indeksy
	 * @param sDocClassId - identyfikator klasy dokumentow
	 * @param sLogin - nazwa uzytkownika
	 * @param sPassword - hasło uzytkownika
	 * @return
	 * - tablica identyfikatorow i nazw indeksow
	 * - null, jesli system lub klasa nie istnieja 
	 */
	public static String[] GetIndeciesIDsWithNamesWS(String sURL, String sDocClassId, String sLogin, String sPassword){		
		log.trace("************ GetIndeciesIDsWithNamesWS(sURL=" + sURL + ", sDocClassId=" + sDocClassId + ", sLogin, sPassword) ************");
		
		String WSDLURL = sURL + "/services/ArchiveServices?wsdl";
		String WSDLURL2 = sURL + "/services/ArchiveServices";
		String Namespace = "http://CUF.services.talrarex.com";
		String ServiceName = "ArchiveServices";
		
		try {
			log.debug("Pobieranie identyfikatorow i nazw indeksow z systemu " + sURL + " dla klasy dokumentow o identyfikatorze " + sDocClassId);
			
			QName serviceQN = new QName(Namespace,ServiceName);
			javax.xml.rpc.ServiceFactory serviceFactory = javax.xml.rpc.ServiceFactory.newInstance();
	
			Service service = serviceFactory.createService(new java.net.URL(WSDLURL), serviceQN);
			Call call = (Call) service.createCall();
			call.setOperationName(new QName("GetArchiveDocClassIndecies"));
			call.setTargetEndpointAddress(WSDLURL2);
			
			log.debug("Invoke GetArchiveDocClassIndecies: User=" + sLogin + "; docClassId=" + sDocClassId);	
			Object params[] = { sLogin, sPassword, sDocClassId } ;
			
			log.debug("Uzycie Web Service'u ArchiveServices");
			String indecies = call.invoke(params).toString();
			// Same "$"-separated reply format as GetDocClassesIDsWithNamesWS.
			String indeciesTable[] = indecies.split("[$]");
			return indeciesTable;
		} 
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	
	/**
	 * Pobieranie wersji dokumentu przez webserwis z innego systemu 
	 * @param sURL - adres strony, z ktorej ma byc pobrana informacja o wersji
	 * @param sFoundFileId - identyfikator pliku
	 * @param sLogin - login do systemu zewnetrznego
	 * @param sPassword - haslo do systemu zewnetrznego
	 * @return
	 * - wersja dokumetu
	 * - null w przypadku bledu
	 */
	public static String CheckVersionWS(String sURL, String sFoundFileId, String sLogin, String sPassword){
		log.trace("************ CheckVersionWS(sURL=" + sURL + ", sFoundFileId=" + ", sLogin, sPassword) ************");
		
		String WSDLURL = sURL + "/services/ArchiveServices?wsdl";
		String WSDLURL2 = sURL + "/services/ArchiveServices";
		String Namespace = "http://CUF.services.talrarex.com";
		String ServiceName = "ArchiveServices";
		
		try {
			log.debug("Sprawdzanie wersji dokumentu w systemie " + sURL + " dla identyfikatora pliku " + sFoundFileId);
			
			QName serviceQN = new QName(Namespace, ServiceName);
            javax.xml.rpc.ServiceFactory serviceFactory = javax.xml.rpc.ServiceFactory.newInstance();
            Service service = serviceFactory.createService(new java.net.URL(WSDLURL), serviceQN);
            Call call = (Call) service.createCall();
            call.setOperationName(new QName("GetVersionForFile"));
            call.setTargetEndpointAddress(WSDLURL2);

            log.debug("Invoke GetVersionForFile: User=" + sLogin + "; fileId=" + sFoundFileId);
            Object params[] = { sLogin, sPassword, sFoundFileId } ;

            log.debug("Uzycie Web Service'u ArchiveServices");
            String version = call.invoke(params).toString();
            return version;				
		} 
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	
	/**
	 * Dodanie pliku do zewnetrznego archiwum
	 * @param sURL - adres systemu docelowego
	 * @param sClassId - identyfikator klasy dokumentow
	 * @param asIndexes - tablica indeksow. Format tablicy: IdentyfikatorIndeksu;WartoscIndeksu. IdentyfikatorIndeksu formatu Sx (np. S123) lub un (np. u222)
	 * @param fFile - obiekt pliku do dodania
	 * @param sDescription - opis pliku
	 * @param sNewVersion - wartosc parametru isNewVersion (robocze): true - dodaj plik jako nowa wersje dokumentu, false - dodaj jako nowy dokument w archiwum, tez false, jesli parametr nie jest zadeklarowany
	 * @param sLogin - login uzytkownika
	 * @param sPassword - haslo uzytkownika
	 * @return
	 * - identyfikator dodanego dokumentu lub -1, jesli wystapil blad
	 */
	public static int AddFileToArchiveWS(String sURL, String sClassId, Object[] asIndexes, File fFile, 
							 String sDescription, String sNewVersion, String sLogin, String sPassword){
		log.trace("********** AddFileToArchiveWS(sURL=" + sURL + ", sClassId=" + sClassId + ", Object[], File, sDescription=" + sDescription + ", sNewVersion=" + sNewVersion + ", sLogin, sPassword) ************");

		String WSDLURL = sURL + "/services/ArchiveServices?wsdl";
		String WSDLURL2 = sURL + "/services/ArchiveServices";
		String Namespace = "http://CUF.services.talrarex.com";
		String ServiceName = "ArchiveServices";
		
		try {
	
			QName serviceQN = new QName(Namespace, ServiceName);
            javax.xml.rpc.ServiceFactory serviceFactory = javax.xml.rpc.ServiceFactory.newInstance();
            Service service = serviceFactory.createService(new java.net.URL(WSDLURL), serviceQN);
            Call call = (Call) service.createCall();
            call.setOperationName(new QName("SaveDocumentInArchive"));
            call.setTargetEndpointAddress(WSDLURL2);

            String sFile = fFile.getName();
            // Apostrophes in the file name are replaced with "_" before it is sent.
            sFile = sFile.replace("'", "_");
            
            FileInputStream inStream = new FileInputStream(fFile);
            
            // The size comes from available() on a freshly opened local file, and exactly that
            // many bytes are read one at a time into an array of that size.
            Long nStreamSize = new Long(inStream.available());
            String sSize = nStreamSize.toString();
            byte aFile[] = new byte[nStreamSize.intValue()];

            for(int i=0;i<nStreamSize;i++){
            	aFile[i] = (byte)inStream.read();
            }
            inStream.close();

            log.debug("Uzycie Web Service'u ArchiveServices");
            log.debug("Invoke SaveDocumentInArchive: User=" + sLogin + "; Class=" + sClassId + "; File=" + sFile + "; sSize=" + sSize + ";");
            Object params[] = { sLogin, sPassword, sClassId, sFile, sSize, null, sDescription, null, aFile };
            // The upload returns the new file id as text. A value of zero or less means nothing
            // was stored, and no indexes are sent.
            String sRes = call.invoke(params).toString();
            Integer nFileId = new Integer(sRes);
            
            if(nFileId <= 0){
            	return -1;
            }
            
            // Indexes go in a second call, for the file id the upload returned. By then the file
            // is already stored remotely, so a failure from here on still leaves it there while -1
            // is returned.
            serviceQN = new QName(Namespace, ServiceName);
            serviceFactory = javax.xml.rpc.ServiceFactory.newInstance();
            service = serviceFactory.createService(new java.net.URL(WSDLURL), serviceQN);
            call = (Call) service.createCall();
            call.setOperationName(new QName("SaveIndeciesInArchive"));
            call.setTargetEndpointAddress(WSDLURL2);

            log.debug("Invoke SaveIndeciesInArchive: User=" + sLogin + "; sClass=" + sClassId + "; FileId=" + nFileId.toString());
            String indexes[] = new String[asIndexes.length];
            
            for(int i = 0; i < asIndexes.length; i++){
            	// Every element of asIndexes must be a String. Any other type throws
            	// ClassCastException and the method returns -1.
            	indexes[i] = (String)asIndexes[i];
            }
            
            Object params2[] = { sLogin, sPassword, sClassId, nFileId.toString(), indexes, sNewVersion };
            // The result of the index call is not checked; the upload id is returned either way.
            sRes = call.invoke(params2).toString();
        		    
            return nFileId;
		} 
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return -1;
	}
	
	
	/**
	 * Wyszukanie dokumentow w okreslonej klasie dokumentow systemu docelowego
	 * @param sURL - adres systemu docelowego
	 * @param sClassName - nazwa klasy z zewnetrznego systemu
	 * @param sFrom - data od
	 * @param sTo - data do
	 * @param indexes - tablica indeksow do wyszukiwania
	 * @param sLogin - login uzytkownika
	 * @param sPassword - haslo uzytkownika
	 * @param sDomain - nazwa domeny; w systemach, ktore nie obsluguja domen przekazuje wartosc null
	 * @return
	 * - lista identyfikatorow dokumentow lub null, jesli nie znaleziono dokumentow
	 */
	public static ArrayList<String> FindDocumentsWS(String sURL, String sClassName, String sFrom, String sTo, String[] indexes, String sLogin, String sPassword, String sDomain){
		log.trace("************ FindDocumentsWS(sURL=" + sURL + ", sClassName=" + sClassName + ", sFrom=" + sFrom + ", sTo=" + sTo + ", indexes, sLogin, sPassword, sDomain=" + sDomain + ") ************");
		
		ArrayList<String> fileIdsList = null;
		String WSDLURL = sURL + "/services/ArchiveServices?wsdl";
		String WSDLURL2 = sURL + "/services/ArchiveServices";
		String Namespace = "http://CUF.services.talrarex.com";
		String ServiceName = "ArchiveServices";

		try {
			log.info("Wyszukiwanie plikow o okreslonych indeksach w klasie dokumentow o nazwie " + sClassName + " w systemie o adresie " + sURL);
			QName serviceQN = new QName(Namespace, ServiceName);
            javax.xml.rpc.ServiceFactory serviceFactory = javax.xml.rpc.ServiceFactory.newInstance();
            Service service = serviceFactory.createService(new java.net.URL(WSDLURL), serviceQN);
            Call call = (Call) service.createCall();
            
            String sMethodName = ""; // FindDocuments lub FindDocumentsWithDomain
            // A blank domain selects FindDocuments with six parameters. Otherwise
            // FindDocumentsWithDomain takes the domain as its third parameter, and the rest shift
            // by one.
            if(StringUtils.isBlank(sDomain)){
            	sMethodName = "FindDocuments";
            }
            else{
            	sMethodName = "FindDocumentsWithDomain";
            }
            
            call.setOperationName(new QName(sMethodName));
            call.setTargetEndpointAddress(WSDLURL2);
            
            log.info("Invoke " + sMethodName + ": User=" + sLogin + "; Domain=" + sDomain + "; ClassName=" + sClassName + "; From=" + sFrom + "; To=" + sTo + "; indexes");
            Object params[] = null;
            
			if(StringUtils.isBlank(sDomain)){
				params = new Object[6];
				params[0] = sLogin;
				params[1] = sPassword;
				params[2] = sClassName;
				params[3] = sFrom;
				params[4] = sTo;
				params[5] = indexes;
			}
			else {
				params = new Object[7];
				params[0] = sLogin;
				params[1] = sPassword;
				params[2] = sDomain;
				params[3] = sClassName;
				params[4] = sFrom;
				params[5] = sTo;
				params[6] = indexes;
			} 

            log.info("Uzycie Web Service'u ArchiveServices");
            Object obj = call.invoke(params);
            
            if(obj != null){
            	String sObj = obj.toString();
            	// The reply lists file ids separated by ";". An empty reply, like a failure, gives
            	// null rather than an empty list.
            	if(!sObj.equalsIgnoreCase("")){
            		fileIdsList = new ArrayList<String>();
            		String[] splitTab = sObj.split(";");
            		
            		for(String oneSplit : splitTab){
            			fileIdsList.add(oneSplit);
            		}
            	}
            }
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return fileIdsList;
	}
	
	
	/**
	 * Przenosi dokument o podanym identyfikatorze do innej klasy dokumentow
	 * @param sURL - adres systemu zewnetrznego, na ktorym istnieje dokument
	 * @param sFileId - identyfikator pliku
	 * @param sDestClassName - nazwa docelowej klasy dokumentow w systemie zewnetrznym
	 * @param bCopyIndexes - czy kopiowac indeksy
	 * @param sLogin - login uzytkownika
	 * @param sPassword - haslo uzytkownika
	 * @param sDomain - nazwa domeny, na ktorej istnieje zadany dokument (wymagana dla systemow z obsluga domeny, a zbedna dla systemow bez niej)
	 * @return
	 * - true jesli operacja przeniesienia zakonczyla sie powodzeniem
	 * - false w przypadku bledu
	 */
	public static boolean MoveDocumentWS(String sURL, String sFileId, String sDestClassName, boolean bCopyIndexes, String sLogin, String sPassword, String sDomain){
		log.trace("************ MoveDocumentWS(sURL=" + sURL + ", sFileId=" + sFileId + ", sDestClassName=" + sDestClassName + ", bCopyIndexes=" + String.valueOf(bCopyIndexes) + ", sLogin, sPassword, sDomain=" + sDomain + ") ************");
		
		boolean bSuccess = false;
		String WSDLURL = sURL + "/services/ArchiveServices?wsdl";
		String WSDLURL2 = sURL + "/services/ArchiveServices";
		String Namespace = "http://CUF.services.talrarex.com";
		String ServiceName = "ArchiveServices";
		
		try {
			log.info("Przenoszenie pliku o identyfikatorze " + sFileId + " do klasy dokumentow o nazwie " + sDestClassName + " w systemie o adresie " + sURL);
			
			QName serviceQN = new QName(Namespace, ServiceName);
            javax.xml.rpc.ServiceFactory serviceFactory = javax.xml.rpc.ServiceFactory.newInstance();
            Service service = serviceFactory.createService(new java.net.URL(WSDLURL), serviceQN);
            Call call = (Call) service.createCall();
            
            String sMethodName = ""; // MoveDocumentBetweenDocClasses lub MoveDocumentBetweenDocClassesWithDomain
            if(StringUtils.isBlank(sDomain)){
            	sMethodName = "MoveDocumentBetweenDocClasses";
            }
            else{
            	sMethodName = "MoveDocumentBetweenDocClassesWithDomain";
            }

            call.setOperationName(new QName(sMethodName));
            call.setTargetEndpointAddress(WSDLURL2);
            
            log.info("Invoke " + sMethodName + ": User=" + sLogin + "; Domain=" + sDomain + "; FileId=" + sFileId + "; DestClassName=" + sDestClassName + "; CopyIndexes=" + String.valueOf(bCopyIndexes));
            Object params[] = null;
            String sCopyIndexes = String.valueOf(bCopyIndexes);
            
			if(StringUtils.isBlank(sDomain)){
				params = new Object[5];
				params[0] = sLogin;
				params[1] = sPassword;
				params[2] = sFileId;
				params[3] = sDestClassName;
				params[4] = sCopyIndexes;
			}
			else {
				params = new Object[6];
				params[0] = sLogin;
				params[1] = sPassword;
				params[2] = sDomain;
				params[3] = sFileId;
				params[4] = sDestClassName;
				params[5] = sCopyIndexes;
			} 
            
            log.info("Uzycie Web Service'u ArchiveServices");
            Object obj = call.invoke(params);
            
            if(obj != null){
            	String sObj = obj.toString();
            	// Boolean.parseBoolean gives true only for "true", ignoring case. Any other reply
            	// counts as failure.
            	bSuccess = Boolean.parseBoolean(sObj);
            }
			
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return bSuccess;
	}
	
	
	/**
	 * Pobiera dokument w postaci klasy PlusWorkflowDocument (z kontentem tablica byte[])
	 * @param sURL - adres systemu zewnetrznego
	 * @param sFileId - identyfikator pliku
	 * @param sLogin - login uzytkownika
	 * @param sPassword - haslo uzytkownika
	 * @param sDomain - nazwa domeny w systemie zewnetrznym
	 * @return
	 * - dokument w postaci obiektu klasy PlusWorkflowDocument
	 * - null, jesli wystapil blad
	 */
	public static PlusWorkflowDocument GetDocumentWS(String sURL, String sFileId, String sLogin, String sPassword, String sDomain){
		log.trace("************ GetDocumentWS(sURL=" + sURL + ", sFileId=" + sFileId + ", sLogin, sPassword, sDomain=" + sDomain + ") ************");
		
		PlusWorkflowDocument document = null;
		String WSDLURL = sURL + "/services/ArchiveServices?wsdl";
		String WSDLURL2 = sURL + "/services/ArchiveServices";
		String Namespace = "http://CUF.services.talrarex.com";
		String ServiceName = "ArchiveServices";
		
		try {
			QName serviceQN = new QName(Namespace, ServiceName);
            javax.xml.rpc.ServiceFactory serviceFactory = javax.xml.rpc.ServiceFactory.newInstance();
            Service service = serviceFactory.createService(new java.net.URL(WSDLURL), serviceQN);
            Call call = (Call) service.createCall();
            
            String sMethodName = ""; // GetDocument lub GetDocumentWothDomain
            if(StringUtils.isBlank(sDomain)){
            	sMethodName = "GetDocument";
            }
            else{
            	sMethodName = "GetDocumentWithDomain";
            }

            call.setOperationName(new QName(sMethodName));
            call.setTargetEndpointAddress(WSDLURL2);
            // The return type and every parameter are declared with the service QName. The bean
            // mapping below is registered for SOAP encoding so that the reply is deserialized into
            // a PlusWorkflowDocument.
            call.setReturnType(serviceQN, PlusWorkflowDocument.class);
            call.addParameter("userName", serviceQN, ParameterMode.IN);
            call.addParameter("password", serviceQN, ParameterMode.IN);
            
            if(!StringUtils.isBlank(sDomain)){
            	// Declared parameters follow the same order as the params array below. The domain
            	// sits between password and fileId only when a domain is given.
            	call.addParameter("domain", serviceQN, ParameterMode.IN);
            }
            
            call.addParameter("fileId", serviceQN, ParameterMode.IN);
            TypeMappingRegistry registry = service.getTypeMappingRegistry();
            TypeMapping mapping = registry.createTypeMapping();
            mapping.register(PlusWorkflowDocument.class, serviceQN, new BeanSerializerFactory(PlusWorkflowDocument.class, serviceQN), new BeanDeserializerFactory(PlusWorkflowDocument.class, serviceQN));
            registry.register("http://schemas.xmlsoap.org/soap/encoding/", mapping);
            Object[] params = null;
            
			if(StringUtils.isBlank(sDomain)){
				params = new Object[3];
				params[0] = sLogin;
				params[1] = sPassword;
				params[2] = sFileId;
			}
			else {
				params = new Object[4];
				params[0] = sLogin;
				params[1] = sPassword;
				params[2] = sDomain;
				params[3] = sFileId;
				
			}
			
            log.info("Uzycie Web Service'u ArchiveServices");
            log.debug("Invoke " + sMethodName + " User=" + sLogin + "; Domain=" + sDomain + "; FileId=" + sFileId);
            
		    Object obj = call.invoke(params);
			
            if(obj != null){
            	log.info("Znaleziono dokument o identyfikatorze " + sFileId + " w systemie PlusWorkflow o adresie " + sURL);
            	// A null reply means the remote system returned no document. The method then
            	// returns null, as it does on any error.
            	document = (PlusWorkflowDocument)obj;
            }
            else{
            	log.info("Nie znaleziono dokumentu o identyfikatorze " + sFileId + " w systemie PlusWorkflow o adresie " + sURL);
            }
		} 
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return document;
	}

	private List<Long> getDocIdsFromProcess(String processId, String activityId) {
		Map<String, Object> ctx = SharkClientFunctions.getActivityContextMap(processId, activityId);
		// DocIds must be a String in the context; any other type throws ClassCastException here.
		String docIds = (String) ctx.get("DocIds");
		List<Long> fileIds = new ArrayList<Long>();
		if (StringUtils.isBlank(docIds)) {
			log.debug("W procesie nie ma DocIDs");
			return fileIds;
		}
		// Entries that are not numbers are logged and skipped. A blank DocIds gives an empty list.
		String[] aDocIds = docIds.split(",");
		for (String id : aDocIds) {
			try {
				fileIds.add(Long.valueOf(id));
			} catch (NumberFormatException nfe) {
				log.warn("W zmiennej DocIds sa niedozwolone wartosci");
			}
		}
		return fileIds;
	}


	public List<ExtendedFile> getDocumentsFromProcess(String processId, String activityId) {
		List<ExtendedFile> files = new ArrayList<ExtendedFile>();

        DocumentFinder df = FinderFactory.getDocumentFinder();
		List<WfDocument> docs =df.getDocumentsFromProcess(processId, "documentClass");
		
		for (WfDocument doc : docs) {
			ExtendedFile ef = new ExtendedFile(doc); 
			files.add(ef);
		}
		return files;
	}
	
	/**
	 * Metoda kodująca identyfikator pliku
	 */
	public static String encodeFileId(Long fileId){
		FileFinder fileFinder = FinderFactory.getFileFinder();
		WfFile file = fileFinder.get(fileId);
		String fileName = file.getSystemFileName();
		// The code is the Base64 of the system file name in the platform default charset, not of
		// the numeric id. getFileByEncodedId reverses it with the default charset, so both sides
		// must share that default.
		String encoded = Base64.encode(fileName.getBytes());
		return encoded;
	}
	
	/**
	 * Metoda zwraca plik o podanym kodzie id
	 */
	public static WfFile getFileByEncodedId(String code) {
		String fileName = new String(Base64.decode(code));
		FileFinder fileFinder = FinderFactory.getFileFinder();
		// Resolution goes through the system file name, so a code stays valid only while the file
		// keeps that name.
		return fileFinder.findOneByProperty("systemFileName", fileName);
	}

}

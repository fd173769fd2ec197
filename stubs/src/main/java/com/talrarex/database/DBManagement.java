/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.database;

import com.talrarex.standin.Archive;
import com.talrarex.standin.Db;
import com.talrarex.standin.Engine;
import com.talrarex.standin.EngineTransaction;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.DocumentData;
import com.talrarex.util.workflowData.ProcessData;
import com.valdador.pwfl.archive.DocumentClassIndex;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

/** The platform's database operations */
public class DBManagement {

	public static final String CONST_ONLYDATEFORMAT = "yyyy-MM-dd";
	public static final String CONST_SHORTTIMEFORMAT = "HH:mm";

	/** A connection to the platform's database; close it with CloseConnection */
	public static Connection ConnectToDB() {
		return Db.connect();
	}

	public static void CloseConnection(Connection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public static ArrayList<DocClassTable> GetAllDocClasses() {
		ArrayList<DocClassTable> classes = new ArrayList<DocClassTable>();
		for (Map<String, Object> row : Db.query(null, "select * from pm_docclasses order by id")) {
			classes.add(new DocClassTable(row));
		}
		return classes;
	}

	/** The class with this id, or null */
	public static DocClassTable getDocClass(String docClassId) {
		Map<String, Object> row = Db.row(null, "select * from pm_docclasses where cast(id as text)=?", docClassId);
		return row == null ? null : new DocClassTable(row);
	}

	/** The class of this name, or null */
	public static DocClassTable getDocClassByName(String name) {
		Map<String, Object> row = Db.row(null, "select * from pm_docclasses where name=?", name);
		return row == null ? null : new DocClassTable(row);
	}

	public static ArrayList<IndexTable> GetAllIndecies(String docClassId) {
		ArrayList<IndexTable> indexes = new ArrayList<IndexTable>();
		for (Map<String, Object> row : Archive.indexes(null, Long.parseLong(docClassId))) {
			indexes.add(new IndexTable(row));
		}
		return indexes;
	}

	/** The index with this id, or null */
	public static IndexTable getIndex(String indexId) {
		Map<String, Object> row = Db.row(null, "select id, name, type from pm_docclassindexes where cast(id as text)=?", indexId);
		return row == null ? null : new IndexTable(row);
	}

	/** The document of the class with this id, or null */
	public static DocumentData GetDocument(String docClassId, String documentId) {
		Map<String, Object> document = Archive.document(null, Long.parseLong(docClassId), "id", documentId);
		return document == null ? null : new DocumentData(document);
	}

	/** The document of the class whose newest file is this one, or null */
	public static DocumentData GetDocumentByFileId(String docClassId, String fileId) {
		Map<String, Object> document = Archive.document(null, Long.parseLong(docClassId), "fileid", fileId);
		return document == null ? null : new DocumentData(document);
	}

	/**
	 * The documents of the class whose index values match (key: IndexTable or DocumentClassIndex, value: text, *
	 * matches anything, blank: any) and whose newest file was added between the dates (yyyy-MM-dd, blank: any),
	 * from firstResult, at most maxResults (0: all). The user sees every document.
	 */
	@SuppressWarnings("rawtypes")
	public static ArrayList<DocumentData> SearchDocClass(HashMap indexes, String docClassId, String user, String from,
			String to, int firstResult, int maxResults, int sortIndex, int sortOrder, long options) {
		Map<Long, Object> values = new HashMap<Long, Object>();
		for (Object key : indexes.keySet()) {
			values.put(key instanceof IndexTable ? ((IndexTable) key).getId() : ((DocumentClassIndex) key).getId(),
					indexes.get(key));
		}
		long classId = Long.parseLong(docClassId);
		List<Map<String, Object>> found = Archive.find(null, classId, values, from, to);
		int end = maxResults > 0 ? Math.min(found.size(), firstResult + maxResults) : found.size();
		ArrayList<DocumentData> documents = new ArrayList<DocumentData>();
		for (Map<String, Object> row : found.subList(Math.min(firstResult, end), end)) {
			documents.add(new DocumentData(Archive.document(null, classId, "id", row.get("id"))));
		}
		return documents;
	}

	/** Adds the document of the file to the class with the index values (index id -> value; other keys are left out) */
	public long SaveIndeciesToDB(SharkTransaction transaction, HashMap<String, Object> indexes, DocClassTable docClass, Long fileId) {
		return Archive.saveIndexes(EngineTransaction.of(transaction), docClass.getId(), fileId, byIndexId(indexes));
	}

	/** The values of the map whose keys are index ids */
	public static Map<Long, Object> byIndexId(Map<String, Object> indexes) {
		Map<Long, Object> values = new HashMap<Long, Object>();
		for (Map.Entry<String, Object> e : indexes.entrySet()) {
			if (e.getKey().matches("\\d+")) {
				values.put(Long.valueOf(e.getKey()), e.getValue());
			}
		}
		return values;
	}

	/** The login domain of this name, or null */
	public DomainTable getDomainByName(String name) {
		Map<String, Object> row = Db.row(null, "select id, name from pm_domains where name=?", name);
		return row == null ? null : new DomainTable(((Number) row.get("id")).longValue(), (String) row.get("name"));
	}

	/** The next value of the database sequence (created when missing) */
	public long getNextSequenceValue(String sequence) {
		Db.update(null, "create sequence if not exists " + sequence.replaceAll("[^A-Za-z0-9_]", ""));
		return ((Number) Db.value(null, "select nextval(cast(? as regclass))", sequence)).longValue();
	}

	/** Ids of the processes of the definition whose saved variables have these values */
	public static ArrayList<String> SearchProcess(HashMap<String, String> variables, String processDefinitionId) {
		HashMap<String, String> criteria = new HashMap<String, String>(variables);
		criteria.put("procDefId", processDefinitionId);
		ArrayList<String> ids = new ArrayList<String>();
		for (AdvanceSearchResult result : new ProcessData().search(new ArrayList<String>(), new ArrayList<String>(), criteria, null)) {
			ids.add(result.getProcessId());
		}
		return ids;
	}

	/** Saves the variable values of the process for the platform's searches */
	public void SaveVariableValuesToDB(SharkTransaction transaction, org.enhydra.shark.xpdl.elements.Package pack,
			WfProcess process, HashMap<String, Object> variables) {
		Engine.saveVariables(EngineTransaction.of(transaction), "pm_processdata", process.key(transaction), variables);
	}

	public void SaveVariableValuesToDB(org.enhydra.shark.xpdl.elements.Package pack, WfProcess process,
			HashMap<String, Object> variables) {
		SaveVariableValuesToDB(null, pack, process, variables);
	}

	/** Sets (or clears) the time the activity was accepted */
	public static void SaveAcceptedTime(String activityId, boolean accepted) {
		Db.update(null, "update activities set accepted=? where id=?", accepted ? System.currentTimeMillis() : null, activityId);
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.standin;

import com.talrarex.util.IndexData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The archive of the stand-in: files in a folder per document class, documents as rows of pm_idx000&lt;class id&gt;
 * (their index values as text), versions of a document's files.
 */
public class Archive {

	public static final String DATE_FORMAT = "yyyy-MM-dd";

	/** Runs the work in a transaction of its own */
	public static <T> T inTransaction(java.util.function.Function<Connection, T> work) {
		EngineTransaction transaction = new EngineTransaction();
		try {
			T result = work.apply(EngineTransaction.of(transaction));
			transaction.commit();
			return result;
		} catch (RuntimeException e) {
			transaction.rollback();
			throw e;
		} finally {
			transaction.release();
		}
	}

	/** The folder of a class's files, ending with a separator */
	public static String classPath(long docClassId) {
		File dir = new File(Settings.get("storage.dir"), String.valueOf(docClassId));
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** The class whose folder the path is, or null */
	public static Long classOfPath(String path) {
		File dir = new File(path);
		if (!dir.getAbsoluteFile().getParentFile().equals(new File(Settings.get("storage.dir")).getAbsoluteFile())) {
			return null;
		}
		Object id = Db.value(null, "select id from pm_docclasses where cast(id as text)=?", dir.getName());
		return id == null ? null : ((Number) id).longValue();
	}

	/** The class's table of documents, with a column per index of the class (created or added when missing) */
	public static String indexTable(Connection c, long docClassId) {
		String table = "pm_idx000" + docClassId;
		if (Db.value(c, "select to_regclass(?)", table) == null) {
			Db.update(c, "create table " + table
					+ " (id numeric primary key default nextval('host_oid_seq'), fileid text not null, expirationdate text)");
		}
		for (Map<String, Object> index : Db.query(c, "select id from pm_docclassindexes i where docclassid=? and not exists"
				+ " (select 1 from information_schema.columns where table_name=? and column_name='i' || i.id)", docClassId, table)) {
			Db.update(c, "alter table " + table + " add column i" + index.get("id") + " text");
		}
		return table;
	}

	/** The indexes of a class: id, name, type */
	public static List<Map<String, Object>> indexes(Connection c, long docClassId) {
		return Db.query(c, "select id, name, type from pm_docclassindexes where docclassid=? order by id", docClassId);
	}

	/** The text kept for an index value: dates as yyyy-MM-dd */
	public static String text(Object value) {
		return value instanceof Date ? new SimpleDateFormat(DATE_FORMAT).format((Date) value)
				: value == null ? null : String.valueOf(value);
	}

	/** Stores the content as a new file of the class (no content: an empty file); its name on disk is &lt;id&gt;_&lt;name&gt; */
	public static long storeFile(Connection c, long docClassId, String name, InputStream content, String uploader,
			String description) {
		long id = Db.nextId(c);
		String systemName = id + "_" + new File(name).getName();
		String path = classPath(docClassId);
		File file = new File(path + systemName);
		try {
			if (content != null) {
				Files.copy(content, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				file.createNewFile();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Db.update(c, "insert into pm_files (id, docclassid, filename, systemfilename, path, description, uploader, filedate, size)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?)", id, docClassId, systemName, systemName, path, description, uploader,
				new Date(), file.length());
		return id;
	}

	/** The file becomes the first version of a document */
	public static void firstVersion(Connection c, long fileId) {
		Db.update(c, "insert into pm_fileversions (fileid, newestfileid, version) values (?, ?, 1)", fileId, fileId);
	}

	/** Adds the document of the file to the class with the index values (index id -> value); returns its id */
	public static long saveIndexes(Connection c, long docClassId, long fileId, Map<Long, ?> indexes) {
		String table = indexTable(c, docClassId);
		StringBuilder columns = new StringBuilder("fileid");
		StringBuilder values = new StringBuilder("?");
		List<Object> params = new ArrayList<Object>(Collections.singletonList(String.valueOf(fileId)));
		for (Map.Entry<Long, ?> index : indexes.entrySet()) {
			columns.append(", i").append(index.getKey());
			values.append(", ?");
			params.add(text(index.getValue()));
		}
		return ((Number) Db.value(c, "insert into " + table + " (" + columns + ") values (" + values + ") returning id",
				params.toArray())).longValue();
	}

	/** The file becomes the newest version of the document whose newest file is parentFileId; returns the document id */
	public static long newVersion(Connection c, long docClassId, long parentFileId, long fileId) {
		Number last = (Number) Db.value(c, "select max(version) from pm_fileversions where newestfileid=?", parentFileId);
		Db.update(c, "insert into pm_fileversions (fileid, newestfileid, version) values (?, ?, ?)", fileId, fileId,
				last == null ? 1 : last.longValue() + 1);
		Db.update(c, "update pm_fileversions set newestfileid=? where newestfileid=?", fileId, parentFileId);
		return ((Number) Db.value(c, "update " + indexTable(c, docClassId) + " set fileid=? where fileid=? returning id",
				String.valueOf(fileId), String.valueOf(parentFileId))).longValue();
	}

	/** Documents of the class whose index values are these (* matches anything): rows id, fileid */
	public static List<Map<String, Object>> find(Connection c, long docClassId, Map<Long, ?> indexes, String from, String to) {
		StringBuilder sql = new StringBuilder("select d.id, d.fileid from " + indexTable(c, docClassId)
				+ " d join pm_files f on f.id=cast(d.fileid as numeric) where true");
		List<Object> params = new ArrayList<Object>();
		for (Map.Entry<Long, ?> index : indexes.entrySet()) {
			String value = text(index.getValue());
			if (value != null && !value.isEmpty()) {
				sql.append(" and d.i").append(index.getKey()).append(" ilike ?");
				params.add(value.replace("*", "%"));
			}
		}
		if (from != null && !from.isEmpty()) {
			sql.append(" and f.filedate>=cast(? as date)");
			params.add(from);
		}
		if (to != null && !to.isEmpty()) {
			sql.append(" and f.filedate<cast(? as date)+1");
			params.add(to);
		}
		return Db.query(c, sql.append(" order by d.id").toString(), params.toArray());
	}

	/** The newest file of the one document of the class with these index values, or null */
	public static Long uniqueDocumentFile(Connection c, long docClassId, Map<Long, ?> indexes) {
		if (indexes.isEmpty()) {
			return null;
		}
		List<Map<String, Object>> found = find(c, docClassId, indexes, null, null);
		return found.size() == 1 ? Long.valueOf((String) found.get(0).get("fileid")) : null;
	}

	/** The newest file of the file's document (the file itself when it has no versions) */
	public static long newestFile(Connection c, long fileId) {
		Object newest = Db.value(c, "select newestfileid from pm_fileversions where fileid=?", fileId);
		return newest == null ? fileId : ((Number) newest).longValue();
	}

	/**
	 * The document of the class in the row where column (id or fileid) has the value, or null: id, fileId,
	 * expirationDate and indexes (IndexData of every index of the class)
	 */
	public static Map<String, Object> document(Connection c, long docClassId, String column, Object value) {
		Map<String, Object> row = Db.row(c, "select * from " + indexTable(c, docClassId) + " where cast(" + column
				+ " as text)=?", String.valueOf(value));
		if (row == null) {
			return null;
		}
		List<IndexData> indexes = new ArrayList<IndexData>();
		for (Map<String, Object> index : indexes(c, docClassId)) {
			indexes.add(new IndexData(((Number) index.get("id")).longValue(), (String) index.get("name"),
					(String) row.get("i" + index.get("id"))));
		}
		Map<String, Object> document = new HashMap<String, Object>();
		document.put("id", ((Number) row.get("id")).longValue());
		document.put("fileId", Long.valueOf((String) row.get("fileid")));
		document.put("expirationDate", row.get("expirationdate"));
		document.put("indexes", indexes);
		return document;
	}

	/** Attaches the file to the process in the activity: its id joins the process's DocIds */
	public static void attach(String processId, String activityId, long fileId) {
		Db.update(null, "insert into pm_processfiles values (?, ?, ?)", processId, activityId, fileId);
		Object docIds = Engine.processContext(null, processId).get("DocIds");
		String joined = docIds == null || docIds.toString().isEmpty() ? String.valueOf(fileId) : docIds + "," + fileId;
		Engine.setProcessContext(null, processId, Collections.singletonMap("DocIds", joined));
	}

	/** Removes the files from disk and from the archive's tables */
	public static void deleteFiles(Connection c, List<Long> fileIds) {
		for (Long id : fileIds) {
			Map<String, Object> file = Db.row(c, "select path, systemfilename from pm_files where id=?", id);
			if (file != null) {
				new File((String) file.get("path") + file.get("systemfilename")).delete();
				Db.update(c, "delete from pm_files where id=?", id);
			}
		}
	}
}

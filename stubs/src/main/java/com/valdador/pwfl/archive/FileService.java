/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import com.talrarex.standin.Archive;
import com.talrarex.standin.Db;
import com.talrarex.standin.Orm;
import com.valdador.pwfl.archive.util.DocumentDefinition;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.springframework.stereotype.Service;

/** The files of the archive and the documents they belong to */
@Service
public class FileService {

	/** The file or null (its class and version are always loaded with it) */
	public WfFile getFile(Long id, String... initialize) {
		return Orm.inTransaction((Session s) -> s.get(WfFile.class, id));
	}

	public FileSaver getFileSaver() {
		return new FileSaver();
	}

	public void updateFile(WfFile file) {
		Orm.update(file);
	}

	public WfFileVersion getVersionForFile(Long fileId) {
		return Orm.byProperty(WfFileVersion.class, "file.id", fileId);
	}

	/** The document of the file (of its newest version) in the class: id, fileId, expirationDate, indexes; or null */
	public Map<String, Object> getIndexData(long fileId, Long docClassId) {
		return Archive.document(null, docClassId, "fileid", Archive.newestFile(null, fileId));
	}

	/** Converts text values of the class's indexes to their types: integer Long, float Double, date Date */
	public void convertIndexTypes(Map<Long, Object> indexes, Long docClassId) {
		for (Map<String, Object> index : Archive.indexes(null, docClassId)) {
			Long id = ((Number) index.get("id")).longValue();
			if (indexes.get(id) instanceof String && !((String) indexes.get(id)).trim().isEmpty()) {
				String value = ((String) indexes.get(id)).trim();
				try {
					if ("integer".equals(index.get("type"))) {
						indexes.put(id, Long.valueOf(value));
					} else if ("float".equals(index.get("type"))) {
						indexes.put(id, Double.valueOf(value.replace(',', '.')));
					} else if ("date".equals(index.get("type"))) {
						indexes.put(id, new SimpleDateFormat(Archive.DATE_FORMAT).parse(value.replace('.', '-')));
					}
				} catch (NumberFormatException | ParseException e) {
					throw new IllegalArgumentException("Value " + value + " of index " + index.get("name") + " is not of type "
							+ index.get("type"));
				}
			}
		}
	}

	/**
	 * Sets the index values of the file's document in the class whose folder the file is in; when that is another
	 * class than the file's, the document is added to it and the file belongs to it. Returns the document id, -1 if none.
	 */
	public long changeFileIndexes(final Long fileId, final HashMap<Long, Object> indexes) {
		final WfFile file = getFile(fileId);
		final Long target = Archive.classOfPath(file.getPath());
		final long current = file.getDocumentClass().getId();
		return Archive.inTransaction(c -> {
			if (target != null && target != current) {
				Db.update(c, "update pm_files set docclassid=? where id=?", target, fileId);
				return Archive.saveIndexes(c, target, fileId, indexes);
			}
			Map<String, Object> document = Archive.document(c, current, "fileid", fileId);
			if (document == null) {
				return -1L;
			}
			for (Map.Entry<Long, Object> index : indexes.entrySet()) {
				Db.update(c, "update " + Archive.indexTable(c, current) + " set i" + index.getKey() + "=? where id=?",
						Archive.text(index.getValue()), document.get("id"));
			}
			return (Long) document.get("id");
		});
	}

	/** Removes the file; when it was its document's newest, the previous version takes its place or the document goes */
	public void deleteFile(final Long fileId) {
		final WfFile file = getFile(fileId);
		if (file == null) {
			throw new IllegalArgumentException("File " + fileId + " does not exist");
		}
		Archive.inTransaction(c -> {
			String table = Archive.indexTable(c, file.getDocumentClass().getId());
			if (Archive.newestFile(c, fileId) == fileId) {
				Object previous = Db.value(c, "select fileid from pm_fileversions where newestfileid=? and fileid<>?"
						+ " order by version desc limit 1", fileId, fileId);
				if (previous != null) {
					Db.update(c, "update pm_fileversions set newestfileid=? where newestfileid=?", previous, fileId);
					Db.update(c, "update " + table + " set fileid=? where fileid=?", previous.toString(), fileId.toString());
				} else {
					Db.update(c, "delete from " + table + " where fileid=?", fileId.toString());
				}
			}
			Archive.deleteFiles(c, Collections.singletonList(fileId));
			return null;
		});
	}

	/** Stores the definition's content as the newest version of the document of the file */
	public void checkIn(final DocumentDefinition definition, final long fileId, Object options) {
		Archive.inTransaction(c -> {
			long id = Archive.storeFile(c, definition.getDocumentClassId(), definition.getFileName(),
					definition.getInputStream(), definition.getUserName(), definition.getDescription());
			return Archive.newVersion(c, definition.getDocumentClassId(), Archive.newestFile(c, fileId), id);
		});
	}
}

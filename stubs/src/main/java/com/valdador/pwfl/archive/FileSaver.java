/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import com.talrarex.standin.Archive;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.ServiceFactory;

/**
 * Adds files to the archive. A definition with indexes makes the file a document of its class, or, when it is to be
 * saved as a new version and one document has the same index values, that document's newest version; a definition
 * with a process attaches the file to it.
 */
public class FileSaver {

	public WfFile addFile(final DocumentDefinition definition) {
		final long docClassId = definition.getDocumentClassId();
		long fileId = Archive.inTransaction(c -> {
			long id = Archive.storeFile(c, docClassId, definition.getFileName(), definition.getInputStream(),
					definition.getUserName(), definition.getDescription());
			if (definition.getIndexes() != null) {
				Long parent = definition.isSaveAsNewVersion()
						? Archive.uniqueDocumentFile(c, docClassId, definition.getIndexes()) : null;
				if (parent != null) {
					Archive.newVersion(c, docClassId, parent, id);
				} else {
					Archive.firstVersion(c, id);
					Archive.saveIndexes(c, docClassId, id, definition.getIndexes());
				}
			}
			return id;
		});
		if (definition.getProcessId() != null) {
			Archive.attach(definition.getProcessId(), definition.getActivityId(), fileId);
		}
		return ServiceFactory.getFileService().getFile(fileId);
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import com.talrarex.standin.Archive;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.Collections;
import java.util.HashMap;

import org.springframework.stereotype.Service;

/** Documents of the archive */
@Service
public class DocumentService {

	/** A new document of the definition's class (with its indexes, if any), attached to its process if it names one */
	public WfDocument addDocument(DocumentDefinition definition) {
		if (definition.getIndexes() == null) {
			definition.setIndexes(new HashMap<Long, Object>());
		}
		definition.setSaveAsNewVersion(false);
		return new WfDocument(ServiceFactory.getFileService().getFileSaver().addFile(definition));
	}

	/** Attaches the document to the process in the activity */
	public void attachDocumentToProcess(WfDocument document, String userName, String processId, String activityId) {
		Archive.attach(processId, activityId, document.getFile().getId());
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.standin.Db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/** Document templates (pm_doctemplates) */
@Service
public class DocumentTemplateService {

	public List<DocumentTemplateTable> getAllDocumentTemplatesForProcess(String processDefinitionId) {
		List<DocumentTemplateTable> templates = new ArrayList<DocumentTemplateTable>();
		for (Map<String, Object> row : Db.query(null, "select name, path from pm_doctemplates where processdefinitionid=? order by id",
				processDefinitionId)) {
			templates.add(new DocumentTemplateTable((String) row.get("name"), (String) row.get("path")));
		}
		return templates;
	}

	/** The template of this name or null */
	public DocumentTemplateTable getByName(String name) {
		Map<String, Object> row = Db.row(null, "select name, path from pm_doctemplates where name=?", name);
		return row == null ? null : new DocumentTemplateTable((String) row.get("name"), (String) row.get("path"));
	}
}

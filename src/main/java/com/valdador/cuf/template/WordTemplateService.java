/*
 * Fills a stored document template, looked up by name, with the context map of one process and
 * writes the result to a caller-supplied file as PDF or DOCX. The name is resolved first, and an
 * unknown name fails before any process data is read or any file is written. The template path,
 * the output path and the context are then handed to PrepeareDoc.prepareDocument, which does the
 * rendering.
 */
package com.valdador.cuf.template;

import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.File;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WordTemplateService {

	@Autowired
	private ProcessService processService;
	@Autowired
	private DocumentTemplateService templateService;
	
	public static enum OutputFormat {
		PDF, DOCX
	}
	
	public void generateForProcess(File output, String templateName, String processId, OutputFormat format) {
		DocumentTemplateTable template = templateService.getByName(templateName);
		if (template == null) {
			throw new IllegalArgumentException("Document template with name ["+ templateName +"] not found");
		}
		String templatePath = template.getTemplatePath();
		String outputPath = output.getAbsolutePath();
		Map<String, Object> context = processService.getProcessContext(processId);
		// The final flag is true only for PDF, so a DOCX format, or a null format, takes the
		// non-PDF path.
		PrepeareDoc.prepareDocument(templatePath, outputPath, context, null, "@", processId, null, null, format == OutputFormat.PDF);
	}
	
}

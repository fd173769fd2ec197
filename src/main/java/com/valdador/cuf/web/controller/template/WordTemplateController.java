/*
 * Serves HTTP GET requests under /cuf/template/word that render a template for a process into a
 * temporary file. The root endpoint archives the file and returns the archived file's id. The
 * download endpoint streams the file as an attachment, archiving it first only on request. Both
 * bind request parameters to WordTemplateForm, generate through WordTemplateService, and delete
 * the temporary file in a finally block, so it is removed whether a later step succeeds or throws.
 */
package com.valdador.cuf.web.controller.template;

import com.valdador.cuf.template.WordTemplateService;
import com.valdador.cuf.util.TemporaryFile;
import com.valdador.cuf.util.template.WordTemplateUtil;
import com.valdador.cuf.web.dto.template.DocumentInfo;
import com.valdador.cuf.web.dto.template.WordTemplateForm;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.WfDocument;

import java.io.File;
import java.io.FileInputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/cuf/template/word")
public class WordTemplateController {

	@Autowired
	private WordTemplateService wordTemplateService;
	@Autowired
	private DocumentTemplateService templateService;
	@Autowired
	private DocumentClassService docClassService;
	
	@RequestMapping(value = "/", method = RequestMethod.GET)
	@ResponseBody
	public DocumentInfo generate(WordTemplateForm config) throws Exception {
		DocumentInfo doc = new DocumentInfo();
		// Starts as null so that, if creating the temporary file fails, deleteQuietly in the
		// finally block receives null and does nothing.
		File document = null;
		try {
			document = TemporaryFile.create();
			generateDocument(document, config);
			WfDocument wfDoc = WordTemplateUtil.archiveAndAttachToProcess(document, config.getProcessId(), config.getActivityId(), 
					config.getDocumentClass(), config.getTemplate(), config.getFormat(), config.isAttachToProcess(), config.isNewVersion());
			// The response carries only the id of the archived file, not its contents.
			doc.setId(wfDoc.getFile().getId());
		} finally {
			FileUtils.deleteQuietly(document);
		}
		return doc;
	}
	
	@RequestMapping(value = "/download", method = RequestMethod.GET)
	@ResponseBody
	public void download(WordTemplateForm config, HttpServletResponse response) throws Exception {
		File document = null;
		try {
			// The template name becomes the temp-file prefix, so File.createTempFile throws
			// IllegalArgumentException for names shorter than three characters.
			document = TemporaryFile.create(config.getTemplate(), "");
			generateDocument(document, config);
			// The archive result is not used here; the client still gets the file itself.
			if (config.isAttachToArchive() || config.isAttachToProcess()) {
				WordTemplateUtil.archiveAndAttachToProcess(document, config.getProcessId(), config.getActivityId(), 
						config.getDocumentClass(), config.getTemplate(), config.getFormat(), config.isAttachToProcess(), config.isNewVersion());
			}
			// The client sees this name, not the random temporary file name.
			String name = WordTemplateUtil.getFileName(config.getProcessId(), config.getTemplate(), config.getFormat());
			writeFile(document, name, response);
		} finally {
			FileUtils.deleteQuietly(document);
		}
	}
	
	private void generateDocument(File f, WordTemplateForm config) {
		wordTemplateService.generateForProcess(f, config.getTemplate(), config.getProcessId(), config.getFormat());
	}
	
	private void writeFile(File file, String name, HttpServletResponse response) throws Exception {
		FileInputStream is = new FileInputStream(file);
		try {
			response.setContentLength((int) file.length());
			// line breaks must not reach the header value
			String safeName = name.replaceAll("[\\r\\n]", "_");
			// Quotes keep spaces in the name inside the filename parameter.
			response.setHeader("Content-Disposition", "attachment; filename=\""+ safeName +"\"");
			IOUtils.copy(is, response.getOutputStream());
		} finally {
			// Closes the file stream even if copying fails; the response stream is left to the
			// servlet container.
			IOUtils.closeQuietly(is);
		}
	}
}

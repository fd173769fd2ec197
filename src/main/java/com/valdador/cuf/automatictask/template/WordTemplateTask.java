/*
 * Fills a named .docx template with data for a workflow process, writes the result to a temporary
 * file as DOCX or PDF, then passes that file on for archiving and, if requested, attaching to the
 * process. The workflow engine supplies every input as an AppParameter holding a string, and three
 * of them are read as flags. The temporary file is deleted in a finally block whether or not
 * generation or archiving succeeds.
 */
package com.valdador.cuf.automatictask.template;

import com.talrarex.util.form.tool.StandardTool;
import com.talrarex.util.form.tool.StandardTool.Type;
import com.talrarex.util.form.tool.StandardToolParameter;
import com.talrarex.util.form.tool.StandardToolParameter.Mode;
import com.valdador.cuf.template.WordTemplateService;
import com.valdador.cuf.template.WordTemplateService.OutputFormat;
import com.valdador.cuf.util.CufServiceFactory;
import com.valdador.cuf.util.TemporaryFile;
import com.valdador.cuf.util.template.WordTemplateUtil;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

@StandardTool(
		id = "word_template_task",
		category = "Dokumenty",
		name = "Generowanie metryczki z szablonu",
		type = Type.JAVA_APPLICATION,
		description = "Zadanie służy do generowania metryczki z szablonu .docx",
		icon = "img/tool.png"
)
public class WordTemplateTask {
	
	/**
	 * Created once when the class loads and shared by every call to execute.
	 */
	private static WordTemplateService wordTemplateService = CufServiceFactory.getWordTemplateService();
	
	public static void execute(
			@StandardToolParameter(id = "processId", 
				description = "Identyfikator procesu",
				mode = Mode.IN)
			AppParameter processId,
			
			@StandardToolParameter(id = "activityId", 
				description = "Identyfikator zadania",
				mode = Mode.IN)
			AppParameter activityId,
			
			@StandardToolParameter(id = "documentClass", 
				description = "Nazwa klasy dokumentów, do ktorej ma zostac dodany dokument",
				mode = Mode.IN)
			AppParameter docClassName,
			
			@StandardToolParameter(id = "template", 
				description = "Nazwa szablonu dla generowanej metryczki",
				mode = Mode.IN)
			AppParameter templateName,
			
			@StandardToolParameter(id = "pdf", 
				description = "Określa czy dokumkent ma zostać zapisany z rozszerzeniem .PDF",
				mode = Mode.IN)
			AppParameter pdf,
			
			@StandardToolParameter(id = "addToProces", 
				description = "Określa czy dodawać dokument do procesu",
				mode = Mode.IN)
			AppParameter addToProcess,
			
			@StandardToolParameter(id = "saveAsNewVersion", 
				description = "Określa czy nadpisać plik jako nowa wersja",
				mode = Mode.IN)
			AppParameter newVersion
			) throws Exception {
		
		// Each value is cast straight to String, so a parameter holding any other type fails here
		// with a ClassCastException.
		String template = (String) templateName.the_value;
		String process = (String) processId.the_value;
		String activity = (String) activityId.the_value;
		String docClass = (String) docClassName.the_value;
		boolean saveAsPDF = asBoolean(pdf);
		boolean attachToProces = asBoolean(addToProcess);
		boolean saveAsNewVersion = asBoolean(newVersion);
		
		OutputFormat format = saveAsPDF ? OutputFormat.PDF : OutputFormat.DOCX;
		// The file extension follows the chosen format, e.g. template "card", process "P1" and pdf
		// "true" give a name starting "card_P1_" and ending ".pdf".
		File output = TemporaryFile.create(template + "_" + process  + "_", "." + format.toString().toLowerCase());
		
		try {
			// This call writes into output, and the archiving step below reads that same file, so
			// the two calls must stay in this order.
			wordTemplateService.generateForProcess(output, template, process, format);
			WordTemplateUtil.archiveAndAttachToProcess(output, process, activity, docClass, template, format, attachToProces, saveAsNewVersion);
		} finally {
			// deleteQuietly ignores errors, so a failed delete cannot replace an exception thrown
			// in the try block.
			FileUtils.deleteQuietly(output);
		}
		
	}

	/**
	 * Boolean.valueOf gives true only for "true" in any letter case; null or any other text gives
	 * false.
	 */
	private static boolean asBoolean(AppParameter param) {
		return Boolean.valueOf((String) param.the_value);
	}
	
}

package com.talrarex.standin;

import java.io.File;

/**
 * The archive and workflow of the tests with a process wfp_1 (variables klient, kwota, pozycje, ilosci) at its activity
 * wfa_1, and the template ar_wzor (TestTemplates) registered for the definition.
 */
public class TestDocuments {

	public static final String TEMPLATE = "ar_wzor";

	public static void create() throws Exception {
		TestArchive.createWithProcess();
		Db.update(null, "insert into xpdl_datafields values (?, 'klient', 'Klient', 'STRING', null), (?, 'pozycje', 'Pozycje', 'STRING', null),"
				+ " (?, 'ilosci', 'Ilości', 'STRING', null)", TestWorkflow.DEFINITION, TestWorkflow.DEFINITION, TestWorkflow.DEFINITION);
		Db.update(null, "insert into processvariables values ('wfp_1', 'klient', 'Firma Nowak'), ('wfp_1', 'kwota', '1250'),"
				+ " ('wfp_1', 'pozycje', 'Papier;Toner'), ('wfp_1', 'ilosci', '5;2')");
		File template = TestTemplates.create(File.createTempFile("wzor", ".docx"));
		template.deleteOnExit();
		Db.update(null, "insert into pm_doctemplates (name, path, processdefinitionid) values (?, ?, ?)", TEMPLATE,
				template.getAbsolutePath(), TestWorkflow.DEFINITION);
	}
}

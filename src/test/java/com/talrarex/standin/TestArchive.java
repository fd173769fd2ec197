/*
 * Builds and removes the archive fixture, on top of TestWorkflow's data. create() cleans up first,
 * then inserts the device, the directory, two classes that each have a numer and a data index, and
 * the extra rows. createWithProcess adds process wfp_1 at activity wfa_1. classId and index look
 * ids up by name. cleanUp removes every archive object whose name starts with ar_, drops each
 * class's index table and storage directory, then cleans up the workflow data.
 */
package com.talrarex.standin;

import java.io.File;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * The archive of the tests: device ar_dev with directory ar_dir; classes ar_faktury and ar_umowy, each with indexes
 * numer (text) and data (date); a template, a link, a document view and an action.
 */
public class TestArchive {

	public static final String INVOICES = "ar_faktury";
	public static final String CONTRACTS = "ar_umowy";

	public static void create() throws Exception {
		// Clearing leftovers from a failed run keeps the inserts below from hitting existing
		// names.
		cleanUp();
		TestWorkflow.create();
		Db.update(null, "insert into pm_devices (name) values ('ar_dev')");
		Db.update(null, "insert into pm_directories (name, deviceid) select 'ar_dir', id from pm_devices where name='ar_dev'");
		for (String docClass : new String[] { INVOICES, CONTRACTS }) {
			Db.update(null, "insert into pm_docclasses (name, directoryid) select ?, id from pm_directories where name='ar_dir'", docClass);
			// One statement adds both index rows for the class through union all.
			Db.update(null, "insert into pm_docclassindexes (docclassid, name, type) select id, 'numer', 'text' from pm_docclasses"
					+ " where name=? union all select id, 'data', 'date' from pm_docclasses where name=?", docClass, docClass);
		}
		Db.update(null, "insert into pm_docclassactions (docclassid, name) select id, 'Wyslij' from pm_docclasses where name=?", INVOICES);
		Db.update(null, "insert into pm_doctemplates (name, path, processdefinitionid) values ('ar_szablon', '/tmp/ar.docx', ?)",
				TestWorkflow.DEFINITION);
		Db.update(null, "insert into pm_links (name, url) values ('ar_link', 'http://127.0.0.1/')");
		Db.update(null, "insert into pm_documentviews (document_view_name, proc_def_id) values ('ar_widok', ?)", TestWorkflow.DEFINITION);
	}

	/** The archive and a process wfp_1 waiting at its activity wfa_1 (akceptacja) for wf_jan */
	public static void createWithProcess() throws Exception {
		create();
		TestWorkflow.process("wfp_1");
		TestWorkflow.activity("wfa_1", "wfp_1", "akceptacja", 1L, "wf_jan");
	}

	public static long classId(String name) {
		// Casting through Number turns whatever numeric type the query returns into a long.
		return ((Number) Db.value(null, "select id from pm_docclasses where name=?", name)).longValue();
	}

	/** The id of the index of the class */
	public static long index(String docClass, String name) {
		return ((Number) Db.value(null, "select i.id from pm_docclassindexes i join pm_docclasses c on c.id=i.docclassid"
				+ " where c.name=? and i.name=?", docClass, name)).longValue();
	}

	public static void cleanUp() throws Exception {
		Host.init();
		// The backslash escapes the underscore, which LIKE would otherwise read as any single
		// character, so only names starting with a literal ar_ match.
		for (Map<String, Object> row : Db.query(null, "select id from pm_docclasses where name like 'ar\\_%'")) {
			// The index table is named pm_idx000 followed by the class id, so id 42 gives
			// pm_idx00042.
			Db.update(null, "drop table if exists pm_idx000" + row.get("id"));
			// Stored files sit in a directory named after the class id, under storage.dir.
			FileUtils.deleteDirectory(new File(Settings.get("storage.dir"), row.get("id").toString()));
		}
		// Class rows are deleted only after the loop, because the loop needs their ids.
		Db.update(null, "delete from pm_docclasses where name like 'ar\\_%'");
		Db.update(null, "delete from pm_devices where name like 'ar\\_%'");
		Db.update(null, "delete from pm_doctemplates where name like 'ar\\_%'");
		Db.update(null, "delete from pm_links where name like 'ar\\_%'");
		Db.update(null, "delete from pm_documentviews where document_view_name like 'ar\\_%'");
		TestWorkflow.cleanUp();
	}
}

/*
 * Exercises ArchiveServices on an archive fixture with an invoice class and a contract class,
 * created together with a workflow process before each test. The ids of the invoice class's
 * 'numer' and 'data' indexes are looked up once in setUp and kept in fields, because
 * AddFileToArchive takes index values as 'indexId=value' strings. Files are added either straight
 * to a class or through a process activity. The tests then read content back from disk via the
 * encoded file id, create versions, query by index and date, and move, remove and delete
 * documents, checking both the service results and the stored rows and files.
 */
package com.talrarex.CUF.util.extension;

import static com.talrarex.standin.TestArchive.CONTRACTS;
import static com.talrarex.standin.TestArchive.INVOICES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrarex.CUF.util.objects.ExtendedFile;
import com.talrarex.CUF.util.objects.PlusWorkflowDocument;
import com.talrarex.database.DBManagement;
import com.talrarex.standin.Db;
import com.talrarex.standin.Settings;
import com.talrarex.standin.TestArchive;
import com.talrarex.standin.TestWorkflow;
import com.talrarex.util.IndexData;
import com.valdador.pwfl.archive.WfFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ArchiveServicesTest {

	/**
	 * Id of the invoice class's 'numer' index, used as the key in the 'id=value' pairs passed to
	 * AddFileToArchive.
	 */
	private long numer;
	/**
	 * Id of the invoice class's 'data' index, used the same way.
	 */
	private long data;

	@Before
	public void setUp() throws Exception {
		TestArchive.createWithProcess();
		numer = TestArchive.index(INVOICES, "numer");
		data = TestArchive.index(INVOICES, "data");
	}

	@After
	public void cleanUp() throws Exception {
		TestArchive.cleanUp();
	}

	/**
	 * Adds a text file to the invoice class with both indexes filled and the description 'Faktura
	 * ' plus the number, and returns the new file id.
	 */
	private int add(String number, String date, String content) {
		return ArchiveServices.AddFileToArchive(INVOICES, new String[] { numer + "=" + number, data + "=" + date },
				content.getBytes(StandardCharsets.UTF_8), "faktura.txt", "Faktura " + number, "false", "wf_jan");
	}

	/**
	 * Reads a file's bytes from disk after round-tripping its id through encodeFileId and
	 * getFileByEncodedId, so every content check also exercises that encoding.
	 */
	private static String content(long fileId) throws Exception {
		WfFile file = ArchiveServices.getFileByEncodedId(ArchiveServices.encodeFileId(fileId));
		return new String(Files.readAllBytes(new File(file.getFullPath()).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Writes the content to a temporary file that is deleted when the JVM exits, and returns its
	 * absolute path for the calls that take a path or a File.
	 */
	private static String temporary(String content) throws Exception {
		File file = File.createTempFile("arch", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file.getAbsolutePath();
	}

	@Test
	public void checksWhatExists() throws Exception {
		String classId = String.valueOf(TestArchive.classId(INVOICES));
		// Each existence check is paired with a name or owner that does not exist, so both the
		// true and the false result are covered.
		assertTrue(ArchiveServices.DoesDeviceExist("ar_dev"));
		assertFalse(ArchiveServices.DoesDeviceExist("brak"));
		assertTrue(ArchiveServices.DoesDirectoryExist("ar_dir", "ar_dev"));
		assertFalse(ArchiveServices.DoesDirectoryExist("ar_dir", "brak"));
		assertTrue(ArchiveServices.DoesDocClassExist(INVOICES));
		assertFalse(ArchiveServices.DoesDocClassExist("brak"));
		assertTrue(ArchiveServices.DoesActionExist(classId, "WYSLIJ"));
		assertFalse(ArchiveServices.DoesActionExist(classId, "Usun"));
		assertTrue(ArchiveServices.DoesTemplateExistForProcess(TestWorkflow.DEFINITION, "ar_szablon"));
		assertFalse(ArchiveServices.DoesTemplateExistForProcess("inny", "ar_szablon"));
		assertTrue(ArchiveServices.DoesLinkExist("ar_link"));
		assertFalse(ArchiveServices.DoesLinkExist("brak"));
		// The true case passes the view name in upper case; the false case changes the definition
		// as well as the case of the name.
		assertTrue(ArchiveServices.DoesDocumentViewExist("AR_WIDOK", TestWorkflow.DEFINITION));
		assertFalse(ArchiveServices.DoesDocumentViewExist("ar_widok", "inny"));
	}

	@Test
	public void createsIndexesAndPairsTheirValues() throws Exception {
		String classId = String.valueOf(TestArchive.classId(INVOICES));
		// Creates an integer index 'kwota' with the default '0' and returns its id, which
		// GetIndexIdForDocClass then finds by class name.
		long kwota = ArchiveServices.CreateIndexForDocClass(classId, "kwota", "Kwota", "integer", "0");
		assertEquals(Long.valueOf(kwota), ArchiveServices.GetIndexIdForDocClass(INVOICES, "kwota"));
		assertNull(ArchiveServices.GetIndexIdForDocClass(INVOICES, "brak"));
		int fileId = ArchiveServices.AddFileToArchive(INVOICES, new String[] { numer + "=F/1", kwota + "=120" },
				new byte[] { 1 }, "f.txt", "", "false", "wf_jan");
		// Keys match index names regardless of case: 'KWOTA' finds the 'kwota' index, and the
		// result keeps the key as the caller wrote it.
		String[] values = ArchiveServices.PrepareIndeciesValuesForKeys(classId, String.valueOf(fileId), "numer,KWOTA");
		assertArrayEquals(new String[] { "numer=F/1", "KWOTA=120" }, values);
		// Each 'id;name' entry is paired with the value of the same name to give 'id=value'. The
		// ids 7 and 8 are echoed back unchanged.
		assertArrayEquals(new Object[] { "7=F/1", "8=120" },
				ArchiveServices.ConnectIndexesWithIDs(new String[] { "7;numer", "8;kwota" }, values));
		// With the unknown key 'brak' listed first, the 'numer' value is still found and paired
		// with its id.
		values = ArchiveServices.PrepareIndeciesValuesForKeys(classId, String.valueOf(fileId), "brak,numer");
		assertArrayEquals(new Object[] { "7=F/1" }, ArchiveServices.ConnectIndexesWithIDs(new String[] { "7;numer" }, values));
	}

	@Test
	public void addsAndChangesFiles() throws Exception {
		int first = add("F/1", "2026-12-01", "pierwsza");
		assertEquals("pierwsza", content(first));
		assertEquals("Faktura F/1", ArchiveServices.GetDocument(String.valueOf(first)).getDescr());
		// This overload takes a File and no separate file name.
		int fromFile = ArchiveServices.AddFileToArchive(INVOICES, new String[] { numer + "=F/2" }, new File(temporary("z pliku")),
				"Z pliku", "false", "wf_jan");
		assertEquals("z pliku", content(fromFile));

		// Adding through a process activity takes indexes by name, as 'name=value' pairs separated
		// by ';', unlike the id-keyed array of AddFileToArchive. The new id is recorded in the
		// process variable 'DocIds'.
		long inProcess = ArchiveServices.AddFileToProcess("wfp_1", "wfa_1", INVOICES, "W procesie", "numer=F/3;data=2026-12-03",
				false, "wf_jan", temporary("w procesie"), "proces.txt");
		assertEquals(String.valueOf(inProcess), SharkClientFunctions.getProcessContextMap("wfp_1").get("DocIds"));
		// substring(5) drops the 'data=' prefix of the 'name=value' result.
		assertEquals("2026-12-03", ArchiveServices.PrepareIndeciesValuesForKeys(String.valueOf(TestArchive.classId(INVOICES)),
				String.valueOf(inProcess), "data")[0].substring(5));
		// Passing true with the 'numer' value already used above gives a file at version 2.
		long inProcessVersion = ArchiveServices.AddFileToProcess("wfp_1", "wfa_1", INVOICES, "", "numer=F/3", true, "wf_jan",
				temporary("wersja"), "proces.txt");
		assertEquals("2", ArchiveServices.GetVersionForFile(String.valueOf(inProcessVersion)));

		// Returns the id of a new file at version 2; the first file's id remains valid for the
		// later checks.
		int second = ArchiveServices.SaveAsNewVersion(String.valueOf(first), "faktura2.txt", "1", "Druga", "", "wf_jan",
				"druga".getBytes(StandardCharsets.UTF_8));
		assertEquals("2", ArchiveServices.GetVersionForFile(String.valueOf(second)));
		// A contract document with no indexes can still get a new version; the result only has to
		// be a positive id.
		int noIndexes = ArchiveServices.AddFileToArchive(CONTRACTS, new String[0], new byte[] { 1 }, "u.txt", "", "false", "wf_jan");
		assertTrue(ArchiveServices.SaveAsNewVersion(String.valueOf(noIndexes), "u2.txt", "1", "", "", "wf_jan", new byte[] { 2 }) > 0);
		assertTrue(ArchiveServices.UpdateDocumentContent(String.valueOf(second), "zmieniona".getBytes(StandardCharsets.UTF_8)));
		assertEquals("zmieniona", content(second));
		// A file id that does not exist gives false rather than an exception.
		assertFalse(ArchiveServices.UpdateDocumentContent("999999999", new byte[] { 1 }));
		assertTrue(ArchiveServices.ChangeDescriptionForFile(String.valueOf(first), "Nowy opis"));
		assertEquals("Nowy opis", ArchiveServices.GetDocument(String.valueOf(first)).getDescr());
		assertTrue(ArchiveServices.SaveCommentForFile(String.valueOf(second), "Poprawiona"));
		assertEquals("Poprawiona", ArchiveServices.GetCommentForFile(String.valueOf(second)));
	}

	@Test
	public void readsDocumentsTheirVersionsAndIndexes() throws Exception {
		int first = add("F/1", "2026-12-01", "pierwsza");
		int other = add("F/2", "2026-12-02", "inna");
		int second = ArchiveServices.SaveAsNewVersion(String.valueOf(first), "faktura2.txt", "1", "", "", "wf_jan", new byte[] { 2 });

		// Empty date bounds find both invoice documents; the first and its new version count as
		// one document.
		assertEquals(2, ArchiveServices.FindDocumentsInDocClass(INVOICES, "", "").size());
		// This range matches none of the added files.
		assertEquals(0, ArchiveServices.FindDocumentsInDocClass(INVOICES, "2000-01-01", "2000-01-02").size());
		// Index names in the criteria match regardless of case; a miss is reported as the string
		// '-1'.
		assertEquals(String.valueOf(other), ArchiveServices.CheckIfDocumentExists(INVOICES, new String[] { "NUMER=F/2" }));
		assertEquals("-1", ArchiveServices.CheckIfDocumentExists(INVOICES, new String[] { "numer=F/9" }));

		PlusWorkflowDocument document = ArchiveServices.GetDocument(String.valueOf(other));
		assertArrayEquals("inna".getBytes(StandardCharsets.UTF_8), document.getBytes());
		assertEquals(INVOICES, document.getDocClassName());
		assertEquals("txt", document.getExt());
		assertEquals("SAVED", ArchiveServices.GetStateForFile(String.valueOf(other)));
		assertEquals(INVOICES, ArchiveServices.GetDocClassNameForDocument(String.valueOf(first)));
		// Both versions share one document id.
		assertEquals(ArchiveServices.GetDocIdForDocument(String.valueOf(first)), ArchiveServices.GetDocIdForDocument(String.valueOf(second)));
		// Asked from the first file, the newest version is the second file.
		assertEquals(String.valueOf(second), ArchiveServices.GetNewestVersionDocFileId(INVOICES, String.valueOf(first)));
		// Either file id lists both versions.
		assertEquals(2, ArchiveServices.GetAllVersionsOfFile(Long.valueOf(second)).size());
		assertEquals(2, ArchiveServices.GetAllVersionsOfFile(Long.valueOf(first)).size());
		PlusWorkflowDocument[] versions = ArchiveServices.GetDocumentVersions(String.valueOf(second)).getVersions();
		// Versions come newest first.
		assertEquals(Arrays.asList("2", "1"), Arrays.asList(versions[0].getVersion(), versions[1].getVersion()));
		List<IndexData> indexes = ArchiveServices.GetAllIndexesForDocument(String.valueOf(other));
		// The second index entry holds the date value.
		assertEquals("2026-12-02", indexes.get(1).getValue());
		assertNull(ArchiveServices.GetExpirationDateForDocument(String.valueOf(other)));
		// The encoded id decodes back to the same numeric file id.
		assertEquals(other, ArchiveServices.getFileByEncodedId(ArchiveServices.encodeFileId(Long.valueOf(other))).getId());
	}

	@Test
	public void listsTheDocumentsOfAProcessAndOfItsActivities() throws Throwable {
		// This file is added while wfa_1 is open. wfa_1 is then completed and wfa_2 added, so each
		// activity ends up with exactly one document of its own.
		long inFirst = ArchiveServices.AddFileToProcess("wfp_1", "wfa_1", INVOICES, "", "numer=P/1", false, "wf_jan",
				temporary("a"), "a.txt");
		new ActivityManager().acceptActivity("wfa_1", "wf_jan", null, null, false);
		TestWorkflow.activity("wfa_2", "wfp_1", "decyzja", 2L, "wf_jan");
		long inSecond = ArchiveServices.AddFileToProcess("wfp_1", "wfa_2", CONTRACTS, "", "", false, "wf_jan",
				temporary("b"), "b.txt", true);

		assertEquals(Arrays.asList(String.valueOf(inFirst)), ArchiveServices.GetDocumentsAddedInActivity("wfp_1", "wfa_1"));
		// The transaction overload runs inside one transaction created here and released in
		// finally, whatever the assertions do.
		SharkTransaction st = Shark.getInstance().createTransaction();
		try {
			assertEquals(Arrays.asList(String.valueOf(inSecond)), ArchiveServices.GetDocumentsAddedInActivity(st, "wfp_1", "wfa_2"));
			assertEquals(Arrays.asList(String.valueOf(inFirst)), ArchiveServices.GetDocumentsAddedInActivity(st, "wfp_1", "wfa_1"));
		} finally {
			st.release();
		}
		// The process's documents come back in the order they were added, invoice first and then
		// contract.
		List<ExtendedFile> files = new ArchiveServices().getDocumentsFromProcess("wfp_1", "wfa_2");
		assertEquals(Arrays.asList(INVOICES, CONTRACTS), Arrays.asList(files.get(0).getDocumentClassName(), files.get(1).getDocumentClassName()));
	}

	@Test
	public void movesRemovesAndDeletesDocuments() throws Exception {
		int first = add("F/1", "2026-12-01", "pierwsza");
		int other = add("F/2", "2026-12-02", "inna");
		String contracts = String.valueOf(TestArchive.classId(CONTRACTS));

		// After the move the file no longer appears under invoices, is found under contracts with
		// its 'numer' index kept, and keeps its content.
		assertTrue(ArchiveServices.MoveDocumentBetweenDocClasses(String.valueOf(first), CONTRACTS, true));
		assertEquals("-1", ArchiveServices.CheckIfDocumentExists(INVOICES, new String[] { "numer=F/1" }));
		assertEquals(String.valueOf(first), ArchiveServices.CheckIfDocumentExists(CONTRACTS, new String[] { "numer=F/1" }));
		assertEquals("pierwsza", content(first));
		String path = ArchiveServices.getFileByEncodedId(ArchiveServices.encodeFileId(Long.valueOf(first))).getFullPath();
		// The stored file now sits in a directory named after the contract class id, inside the
		// storage directory.
		assertEquals(new File(Settings.get("storage.dir"), contracts).getAbsolutePath(), new File(path).getParent());
		assertEquals(CONTRACTS, ArchiveServices.GetDocClassNameForDocument(String.valueOf(first)));
		// Moving a document to the class it is already in returns false.
		assertFalse(ArchiveServices.MoveDocumentBetweenDocClasses(String.valueOf(first), CONTRACTS, true));

		// Takes a comma-separated list of file ids. The second id is already in contracts, yet the
		// call returns true and both documents end up there.
		assertTrue(ArchiveServices.MoveDocIdsBetweenDocClasses(other + "," + first, INVOICES, CONTRACTS, false, false));
		assertEquals(0, ArchiveServices.FindDocumentsInDocClass(INVOICES, "", "").size());
		assertEquals(2, ArchiveServices.FindDocumentsInDocClass(CONTRACTS, "", "").size());

		// After removal, DBManagement no longer finds the document in the contract class.
		assertTrue(ArchiveServices.RemoveDocumentFromDocClass(CONTRACTS, String.valueOf(other)));
		assertNull(DBManagement.GetDocumentByFileId(contracts, String.valueOf(other)));
		// The path is read before deletion so the file on disk can be checked afterwards.
		path = ArchiveServices.getFileByEncodedId(ArchiveServices.encodeFileId(Long.valueOf(first))).getFullPath();
		// Deletion removes the file on disk, the class entry and the pm_files row.
		assertTrue(ArchiveServices.DeleteDocumentFromArchive(String.valueOf(first)));
		assertFalse(new File(path).exists());
		assertEquals(0, ArchiveServices.FindDocumentsInDocClass(CONTRACTS, "", "").size());
		assertNull(Db.value(null, "select id from pm_files where id=?", first));
	}
}

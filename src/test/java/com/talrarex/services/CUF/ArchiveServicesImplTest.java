/*
 * Calls the ArchiveServices web service on the served host in two ways: raw Axis calls built by
 * call(), and the client helpers whose names end in WS. Results are then checked in the database
 * or through the direct ArchiveServices helpers. setUp rebuilds the archive, grants the user
 * rights to the invoice class only and adds a second domain. cleanUp removes these along with the
 * full-text rows. Tests store documents through save(), then find, read, version, move and delete
 * them, and they assert the numeric codes the service returns when it refuses.
 */
package com.talrarex.services.CUF;

import static com.talrarex.standin.TestArchive.CONTRACTS;
import static com.talrarex.standin.TestArchive.INVOICES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrarex.CUF.util.extension.ArchiveServices;
import com.talrarex.CUF.util.objects.DocumentVersions;
import com.talrarex.CUF.util.objects.PlusWorkflowDocument;
import com.talrarex.standin.Db;
import com.talrarex.standin.TestArchive;
import com.talrarex.standin.TestHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The web service ArchiveServices through Axis on the served host, called as the clients of ArchiveServices do */
public class ArchiveServicesImplTest {

	/**
	 * Namespace of both the operation names and the two bean type QNames registered in call().
	 */
	private static final String NS = "http://CUF.services.talrarex.com";

	private String url;
	private String invoices;
	/**
	 * Id of the numer index of the invoice class, used to build "id=value" index pairs.
	 */
	private long numer;

	@Before
	public void setUp() throws Exception {
		TestArchive.create();
		url = TestHost.url();
		invoices = String.valueOf(TestArchive.classId(INVOICES));
		numer = TestArchive.index(INVOICES, "numer");
		// The right's name is a fixed prefix plus the class id, and only the invoice class gets
		// one. Because of this, the contract class is refused until a test inserts its right.
		Db.update(null, "insert into pm_rights (name, userid) values (?, 'wf_jan')", "System.Archive.DocClasses." + invoices);
		// The tests expect every call that names this domain to be refused for the user.
		Db.update(null, "insert into pm_domains (name) values ('ar_domena')");
	}

	@After
	public void cleanUp() throws Exception {
		Db.update(null, "delete from pm_rights where userid='wf_jan'");
		Db.update(null, "delete from pm_domains where name='ar_domena'");
		// TestArchive.cleanUp does not touch pm_fulltextindex, so its rows for the invoice class
		// are removed here, before the class is deleted.
		Db.update(null, "delete from pm_fulltextindex where docclassid=?", invoices);
		TestArchive.cleanUp();
	}

	/**
	 * Builds a fresh Call for every invocation and points it at the ArchiveServices endpoint. It
	 * registers bean serializers for PlusWorkflowDocument and DocumentVersions so that typed
	 * answers come back as those classes. params are sent by position, in the order the operation
	 * expects.
	 */
	private Object call(String operation, Object... params) throws Exception {
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(url + "/services/ArchiveServices");
		call.setOperationName(new QName(NS, operation));
		QName document = new QName(NS, "ArchiveServices");
		QName versions = new QName(NS, "DocumentVersions");
		call.registerTypeMapping(PlusWorkflowDocument.class, document, new BeanSerializerFactory(PlusWorkflowDocument.class, document),
				new BeanDeserializerFactory(PlusWorkflowDocument.class, document));
		call.registerTypeMapping(DocumentVersions.class, versions, new BeanSerializerFactory(DocumentVersions.class, versions),
				new BeanDeserializerFactory(DocumentVersions.class, versions));
		// The answer comes back as Object, so callers compare it with Boolean or Integer values or
		// cast it.
		return call.invoke(params);
	}

	private File file(String content) throws Exception {
		// The prefix holds an apostrophe, so the uploaded file's path carries one; the content is
		// written as UTF-8.
		File file = File.createTempFile("ws'plik", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private int save(String number, String content) throws Exception {
		// Stores the content in the invoice class with a single index pair "<numer id>=number",
		// the description Przez usługę and the string false as the flag after it. Returns the new
		// file id, which the next test expects to be positive.
		return ArchiveServices.AddFileToArchiveWS(url, invoices, new Object[] { numer + "=" + number }, file(content), "Przez usługę",
				"false", "wf_jan", "haslo");
	}

	@Test
	public void validatesLogins() throws Exception {
		assertEquals(Boolean.TRUE, call("ValidateLogin", "wf_jan", "haslo"));
		// A wrong password gives FALSE rather than an error.
		assertEquals(Boolean.FALSE, call("ValidateLogin", "wf_jan", "zle"));
		// The user validates in the default domain but not in ar_domena.
		assertEquals(Boolean.TRUE, call("ValidateLoginWithDomain", "wf_jan", "haslo", "Plus Workflow"));
		assertEquals(Boolean.FALSE, call("ValidateLoginWithDomain", "wf_jan", "haslo", "ar_domena"));
	}

	@Test
	public void savesDocumentsWithIndexesAndTellsClassesAndIndexes() throws Exception {
		// Each entry is "id;name", and only the granted invoice class is listed.
		assertEquals(Arrays.asList(invoices + ";" + INVOICES),
				Arrays.asList(ArchiveServices.GetDocClassesIDsWithNamesWS(url, "wf_jan", "haslo")));
		assertEquals(Arrays.asList(numer + ";numer", TestArchive.index(INVOICES, "data") + ";data"),
				Arrays.asList(ArchiveServices.GetIndeciesIDsWithNamesWS(url, invoices, "wf_jan", "haslo")));

		// Turning on full-text indexing for the invoice class makes the next save add a
		// pm_fulltextindex row whose fileid is the new document, as checked below.
		Db.update(null, "update pm_docclasses set docclassindex='true', docclassindexpath='/tmp/ft' where id=?", Long.valueOf(invoices));
		int first = save("WS/1", "pierwsza");
		assertTrue(first > 0);
		assertEquals("pierwsza", new String(ArchiveServices.GetDocument(String.valueOf(first)).getBytes(), StandardCharsets.UTF_8));
		assertEquals("WS/1", ArchiveServices.GetAllIndexesForDocument(String.valueOf(first)).get(0).getValue());
		assertEquals(String.valueOf(first), Db.value(null, "select fileid from pm_fulltextindex where docclassid=?", invoices));

		// The contract class is not granted, so the save returns -3 in place of a file id.
		assertEquals(-3, call("SaveDocumentInArchive", "wf_jan", "haslo", String.valueOf(TestArchive.classId(CONTRACTS)), "obca.txt", "5",
				null, "", null, "obca".getBytes(StandardCharsets.UTF_8)));
		int fileId = (Integer) call("SaveDocumentInArchive", "wf_jan", "haslo", invoices, "druga.txt", "5", null, "", null,
				"druga".getBytes(StandardCharsets.UTF_8));
		// Returns 0 on success, even though the numer value WS/1 is already used by the first
		// document.
		assertEquals(0, call("SaveIndeciesInArchive", "wf_jan", "haslo", invoices, String.valueOf(fileId),
				new String[] { numer + "=WS/1" }, "TRUE"));
		// Both the size argument "5" and the five bytes of "druga" account for the expected 5.
		assertEquals(Long.valueOf(5), ArchiveServices.GetDocumentWS(url, String.valueOf(fileId), "wf_jan", "haslo", null).getSize());
		// After the index save with TRUE the version reads 2, while a plain save reads 1 in the
		// next test.
		assertEquals("2", ArchiveServices.CheckVersionWS(url, String.valueOf(fileId), "wf_jan", "haslo"));
	}

	@Test
	public void findsAndReadsDocuments() throws Exception {
		int first = save("WS/1", "pierwsza");
		int other = save("WS/2", "inna");
		// The class and index are given by name here, and the answer is the matching id as a
		// string, or "-1" when nothing matches.
		assertEquals(String.valueOf(other), ArchiveServices.CheckIfDocumentExistsWS(url, INVOICES, new String[] { "numer=WS/2" }, "wf_jan", "haslo"));
		assertEquals("-1", ArchiveServices.CheckIfDocumentExistsWS(url, INVOICES, new String[] { "numer=WS/9" }, "wf_jan", "haslo"));
		// Empty criteria return both documents in save order. Naming ar_domena or giving a wrong
		// password returns null, not an empty list.
		assertEquals(Arrays.asList(String.valueOf(first), String.valueOf(other)),
				ArchiveServices.FindDocumentsWS(url, INVOICES, "", "", new String[0], "wf_jan", "haslo", null));
		assertEquals(Arrays.asList(String.valueOf(other)),
				ArchiveServices.FindDocumentsWS(url, INVOICES, "", "", new String[] { "numer=WS/2" }, "wf_jan", "haslo", null));
		assertNull(ArchiveServices.FindDocumentsWS(url, INVOICES, "", "", new String[0], "wf_jan", "haslo", "ar_domena"));
		assertNull(ArchiveServices.FindDocumentsWS(url, INVOICES, "", "", new String[0], "wf_jan", "zle", null));
		assertEquals("1", ArchiveServices.CheckVersionWS(url, String.valueOf(first), "wf_jan", "haslo"));

		PlusWorkflowDocument document = ArchiveServices.GetDocumentWS(url, String.valueOf(other), "wf_jan", "haslo", null);
		assertArrayEquals("inna".getBytes(StandardCharsets.UTF_8), document.getBytes());
		assertEquals(INVOICES, document.getDocClassName());
		assertEquals("Przez usługę", document.getDescr());
		assertNull(ArchiveServices.GetDocumentWS(url, String.valueOf(other), "wf_jan", "haslo", "ar_domena"));

		// Places the document in the contract class with that class's own numer index id and
		// returns a new id. Its content and class are then read through the direct helpers.
		int transferred = ArchiveServices.TransferFileToArchive(url, String.valueOf(other), "wf_jan", "haslo", null, CONTRACTS, "false",
				new String[] { TestArchive.index(CONTRACTS, "numer") + "=U/1" });
		assertEquals("inna", new String(ArchiveServices.GetDocument(String.valueOf(transferred)).getBytes(), StandardCharsets.UTF_8));
		assertEquals(CONTRACTS, ArchiveServices.GetDocClassNameForDocument(String.valueOf(transferred)));
	}

	@Test
	public void movesVersionsChangesAndDeletesDocuments() throws Exception {
		int first = save("WS/1", "pierwsza");
		// The returned id of the new version is what the following calls use.
		int second = (Integer) call("SaveAsNewVersion", "wf_jan", "haslo", String.valueOf(first), "v2.txt", "1", "Druga", "",
				"druga".getBytes(StandardCharsets.UTF_8));
		PlusWorkflowDocument[] versions = ((DocumentVersions) call("GetAllDocumentVersions", "wf_jan", "haslo", String.valueOf(second)))
				.getVersions();
		// Versions are listed newest first.
		assertEquals(Arrays.asList("2", "1"), Arrays.asList(versions[0].getVersion(), versions[1].getVersion()));
		// The content is replaced under the same id, so the size becomes 7, the length of trzecia.
		assertEquals(Boolean.TRUE, call("UpdateDocumentContent", "wf_jan", "haslo", String.valueOf(second), "trzecia".getBytes(StandardCharsets.UTF_8)));
		PlusWorkflowDocument updated = ArchiveServices.GetDocument(String.valueOf(second));
		assertEquals("trzecia", new String(updated.getBytes(), StandardCharsets.UTF_8));
		assertEquals(Long.valueOf(7), updated.getSize());

		// The move fails while the contract class is ungranted, succeeds once its right is
		// inserted, and fails again when ar_domena is named.
		assertFalse(ArchiveServices.MoveDocumentWS(url, String.valueOf(second), CONTRACTS, true, "wf_jan", "haslo", null));
		Db.update(null, "insert into pm_rights (name, userid) values (?, 'wf_jan')", "System.Archive.DocClasses." + TestArchive.classId(CONTRACTS));
		assertTrue(ArchiveServices.MoveDocumentWS(url, String.valueOf(second), CONTRACTS, true, "wf_jan", "haslo", null));
		assertEquals(CONTRACTS, ArchiveServices.GetDocClassNameForDocument(String.valueOf(second)));
		assertFalse(ArchiveServices.MoveDocumentWS(url, String.valueOf(second), CONTRACTS, true, "wf_jan", "haslo", "ar_domena"));

		// DeleteFile codes: -2 for a wrong password, 0 for deleted, -6 for an id that is already
		// gone. Deleting the newest version also leaves the first one unreadable.
		assertEquals(-2, call("DeleteFile", "wf_jan", "zle", String.valueOf(second)));
		assertEquals(0, call("DeleteFile", "wf_jan", "haslo", String.valueOf(second)));
		assertNull(ArchiveServices.GetDocument(String.valueOf(first)));
		assertEquals(-6, call("DeleteFile", "wf_jan", "haslo", String.valueOf(second)));
	}
}

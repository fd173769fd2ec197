/*
 * Exercises two custom servlets over HTTP with Basic credentials. The download servlet serves an
 * archived file by its encoded id, both plain and gzip-compressed on disk. The store servlet saves
 * a posted body as a document of process wfp_1 and links it to activity wfa_1. The archive and
 * process are rebuilt before each test and removed after it.
 */
package com.talrarex.servlet.extension.CUF;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrarex.CUF.util.extension.ArchiveServices;
import com.talrarex.CUF.util.extension.SharkClientFunctions;
import com.talrarex.standin.Db;
import com.talrarex.standin.TestArchive;
import com.talrarex.standin.TestHost;
import com.valdador.pwfl.archive.WfFile;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ArchiveServletsTest {

	@Before
	public void setUp() throws Exception {
		TestArchive.createWithProcess();
	}

	@After
	public void cleanUp() throws Exception {
		TestArchive.cleanUp();
	}

	@Test
	public void downloadsTheStoredBytesWithTheirType() throws Exception {
		byte[] bytes = "%PDF-1.4 faktura".getBytes(StandardCharsets.UTF_8);
		int fileId = ArchiveServices.AddFileToArchive(TestArchive.INVOICES, new String[0], bytes, "faktura.pdf", "", "false", "wf_jan");
		// The encoded id is URL-encoded as well, so it arrives as a single query value whatever
		// characters it holds.
		HttpURLConnection con = TestHost.request("wf_jan:haslo", "/CUF.DownloadFile.customServlet?fileId="
				+ URLEncoder.encode(ArchiveServices.encodeFileId((long) fileId), "UTF-8"), null, null);
		assertArrayEquals(bytes, con.getInputStream().readAllBytes());
		assertEquals("application/pdf", con.getContentType());
		// The served file name is the id, an underscore and the stored name, for example
		// 12_faktura.pdf.
		assertTrue(con.getHeaderField("Content-Disposition").startsWith("attachment; filename=\"" + fileId + "_faktura.pdf\""));

		// An encoded id that matches no file gives 404.
		con = TestHost.request("wf_jan:haslo", "/CUF.DownloadFile.customServlet?fileId=bmllbWE=", null, null);
		assertEquals(404, con.getResponseCode());

		// The stored file is overwritten with gzip data and its row marked compressed, so the
		// servlet must inflate it. Content-Length is then the uncompressed 22 bytes × 1000 =
		// 22000.
		WfFile file = ArchiveServices.getFileByEncodedId(ArchiveServices.encodeFileId((long) fileId));
		bytes = "skompresowana faktura ".repeat(1000).getBytes(StandardCharsets.UTF_8);
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file.getFullPath()))) {
			out.write(bytes);
		}
		Db.update(null, "update pm_files set compressed=true where id=?", fileId);
		con = TestHost.request("wf_jan:haslo", "/CUF.DownloadFile.customServlet?fileId="
				+ URLEncoder.encode(ArchiveServices.encodeFileId((long) fileId), "UTF-8"), null, null);
		assertEquals(bytes.length, con.getContentLength());
		assertArrayEquals(bytes, con.getInputStream().readAllBytes());
	}

	@Test
	public void storesPostedBytesAsADocumentOfTheProcess() throws Exception {
		// hmMapping carries the index pair as one URL-encoded "name=value" value, and the file
		// name holds a non-ASCII letter and a space to test decoding.
		String query = "?processId=wfp_1&activityId=wfa_1&docClassName=" + TestArchive.INVOICES + "&fileName="
				+ URLEncoder.encode("schowek ą.txt", "UTF-8") + "&description=Ze+schowka&newVersion=false&uploader=wf_jan&hmMapping="
				+ URLEncoder.encode("numer=S/1", "UTF-8");
		byte[] bytes = "tekst ze schowka".getBytes(StandardCharsets.UTF_8);
		String answer = new String(TestHost.request("wf_jan:haslo", "/CUF.StoreDocumentBytes.customServlet" + query, bytes,
				"application/octet-stream;charset=utf-8").getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The first line of the answer is the new id; \R splits on any kind of line break.
		String fileId = answer.split("\\R")[0];
		assertEquals(Arrays.asList(fileId), ArchiveServices.GetDocumentsAddedInActivity("wfp_1", "wfa_1"));
		// The new id is also written into the process variable DocIds.
		assertEquals(fileId, SharkClientFunctions.getProcessContextMap("wfp_1").get("DocIds"));
		assertArrayEquals(bytes, ArchiveServices.GetDocument(fileId).getBytes());
		assertEquals(fileId + "_schowek ą.txt", ArchiveServices.GetDocument(fileId).getDocName());

		answer = new String(TestHost.request("wf_jan:haslo", "/CUF.StoreDocumentBytes.customServlet?docClassName=brak", bytes,
				"application/octet-stream").getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// An unknown class name gives -1, and trim drops the line break that follows it.
		assertEquals("-1", answer.trim());
	}
}

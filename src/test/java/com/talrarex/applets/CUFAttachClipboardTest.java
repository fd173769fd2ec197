/*
 * Drives the clipboard-attaching applet against the served host and the test archive. Each test
 * puts content on the system clipboard, builds the applet with its page parameters, calls init and
 * clicks the button. It then checks the archive and the result calls that the page recorded. The
 * archive, process wfp_1 and activity wfa_1 are rebuilt before each test and removed after it, so
 * document counts start from nothing. The second test opens the PDF preview and fires focus-loss
 * and wheel events straight at the listeners, and it passes if nothing throws.
 */
package com.talrarex.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.pdfview.PagePanel;
import com.talrarex.CUF.util.extension.ArchiveServices;
import com.talrarex.standin.AppletPage;
import com.talrarex.standin.TestArchive;
import com.talrarex.standin.TestHost;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The applet on its page (the Java Plug-in's stand-in), under a display (xvfb-run) */
public class CUFAttachClipboardTest {

	@Before
	public void setUp() throws Exception {
		// Builds process wfp_1 at activity wfa_1, the ones that the sProcessId and sActivityId
		// parameters below name.
		TestArchive.createWithProcess();
	}

	@After
	public void cleanUp() throws Exception {
		// Drops the test classes, their index tables and their stored files, so the next test's
		// GetDocumentsAddedInActivity count starts empty.
		TestArchive.cleanUp();
	}

	@Test
	public void attachesTheClipboardsTextToTheProcess() throws Exception {
		// The non-ASCII letters check that the stored bytes come back unchanged when decoded as
		// UTF-8.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Tekst ze schowka ąę"), null);
		CUFAttachClipboard applet = new CUFAttachClipboard();
		// The page is built before init so the applet can read these parameters; sFileName becomes
		// the suffix of the stored document name.
		AppletPage page = new AppletPage(applet, "sURL=" + TestHost.url(), "user=wf_jan", "password=haslo", "sProcessId=wfp_1",
				"sActivityId=wfa_1", "sDocClassName=" + TestArchive.INVOICES, "sFileName=notatka", "bClear=true");
		applet.init();
		// The assertions read the archive right after the click, so they depend on the attach
		// having finished within it.
		applet.button.doClick();

		List<String> documents = ArchiveServices.GetDocumentsAddedInActivity("wfp_1", "wfa_1");
		assertEquals(1, documents.size());
		List<String> calls = page.getCalls();
		// The last recorded call carries four values: the status, an empty message, the new
		// document id and an empty fourth field.
		assertEquals("CUF_attachClipboardResults[ok, , " + documents.get(0) + ", ]", calls.get(calls.size() - 1));
		assertEquals("Tekst ze schowka ąę", new String(ArchiveServices.GetDocument(documents.get(0)).getBytes(), StandardCharsets.UTF_8));
		// The stored name is the id, an underscore, sFileName and .txt, for example
		// 17_notatka.txt; only the suffix is checked because the id varies.
		assertTrue(ArchiveServices.GetDocument(documents.get(0)).getDocName().endsWith("_notatka.txt"));

		// The list from getCalls is read again without being fetched anew, so the next assertion
		// depends on that same list receiving later calls.
		applet.button.doClick();
		// the text was cleared from the clipboard
		assertEquals("CUF_attachClipboardResults[warning, Schowek systemowy jest pusty., , ]", calls.get(calls.size() - 1));
	}

	@Test
	public void theWheelOnAPdfPreviewThatLostTheFocusThrowsNothing() throws Exception {
		// A two-page PDF is built so that pageCount can be checked against 2.
		File pdf = File.createTempFile("podglad", ".pdf");
		pdf.deleteOnExit();
		PDDocument document = new PDDocument();
		document.addPage(new PDPage());
		document.addPage(new PDPage());
		document.save(pdf.getAbsolutePath());
		document.close();
		// The Transferable offers only the file-list flavor and hands back a list holding just the
		// PDF.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return Arrays.asList(pdf);
			}
		}, null);
		CUFAttachClipboard applet = new CUFAttachClipboard();
		new AppletPage(applet, "sURL=" + TestHost.url(), "user=wf_jan", "password=haslo", "sProcessId=wfp_1", "sActivityId=wfa_1",
				"sDocClassName=" + TestArchive.INVOICES, "bControl=true");
		applet.init();
		applet.button.doClick();
		// pdfTmp is set after this call returns, so the loop polls it every 100 ms for up to 50
		// rounds, about 5 seconds.
		applet.showPreview(0);
		for (int i = 0; i < 50 && applet.pdfTmp == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, applet.pageCount);
		PagePanel panel = applet.pp;
		// Calling the window listeners directly stands for the frame losing focus, with no window
		// manager needed.
		for (WindowListener listener : applet.frame.getWindowListeners()) {
			listener.windowDeactivated(new WindowEvent(applet.frame, WindowEvent.WINDOW_DEACTIVATED));
		}
		// One unit-scroll event with amount 1 and rotation 1, a single step down, at point (1,1)
		// on the panel; each wheel listener must handle it without throwing.
		for (MouseWheelListener listener : panel.getMouseWheelListeners()) {
			listener.mouseWheelMoved(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, 0, 0, 1, 1, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
		}
		// Disposing the frame and destroying the applet keeps the preview window from outliving
		// the test.
		applet.frame.dispose();
		applet.destroy();
	}
}

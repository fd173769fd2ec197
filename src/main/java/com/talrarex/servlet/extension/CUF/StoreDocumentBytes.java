package com.talrarex.servlet.extension.CUF;

import com.talrarex.CUF.util.extension.ArchiveServices;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet do zapisywania przeslanych bajtow pliku jako dokumentu procesu (wykorzystywany przez aplet CUFAttachClipboard).
 * Cialo zadania POST to bajty pliku. Parametry:
 * processId, activityId - proces i zadanie, do ktorych dolaczany jest dokument
 * docClassName - nazwa klasy dokumentow
 * fileName - nazwa pliku
 * description - opis pliku
 * newVersion - czy plik jest nowa wersja (true/false)
 * uploader - uzytkownik dodajacy plik
 * hmMapping - indeksy: nazwaIndeksu=wartosc;nazwaIndeksu=wartosc
 * Odpowiedz: identyfikator dodanego pliku lub -1 w przypadku bledu
 */
public class StoreDocumentBytes extends HttpServlet {

	public static Logger log = Logger.getLogger(StoreDocumentBytes.class);

	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		log.trace("************************* StoreDocumentBytes Servlet ****************************");
		long fileId = -1;
		File tempFile = null;
		try {
			tempFile = File.createTempFile("cuf", ".upload");
			Files.copy(req.getInputStream(), tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			log.debug("Zapisano przeslane bajty: " + tempFile.length());
			fileId = ArchiveServices.AddFileToProcess(req.getParameter("processId"), req.getParameter("activityId"),
					req.getParameter("docClassName"), req.getParameter("description"), req.getParameter("hmMapping"),
					Boolean.parseBoolean(req.getParameter("newVersion")), req.getParameter("uploader"),
					tempFile.getAbsolutePath(), req.getParameter("fileName"));
		} catch (Exception e) {
			log.error(e, e);
		} finally {
			if (tempFile != null) {
				tempFile.delete();
			}
		}
		resp.setContentType("text/plain");
		PrintWriter writer = resp.getWriter();
		writer.println(fileId);
		writer.close();
	}
}

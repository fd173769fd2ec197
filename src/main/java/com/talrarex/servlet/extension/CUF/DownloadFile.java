/*
 * A servlet that sends a stored file back as a download, looked up by the encoded id in the
 * "fileId" parameter. It gets the WfFile record through ArchiveServices and opens the file on
 * disk. It then wraps the stream first in decompression and then in decryption, and reads it fully
 * into memory. The content type comes from the extension of the user-facing file name. A missing
 * id, record or disk file is raised as CUFException and answered with 404; any other failure gets
 * 500.
 */
package com.talrarex.servlet.extension.CUF;

import com.talrarex.CUF.util.extension.ArchiveServices;
import com.talrarex.CUF.util.extension.CUFException;
import com.talrarex.CUF.util.extension.CUFTools;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.workflow.archiver.ZipArchiverManager;
import com.valdador.pwfl.workflow.cipher.CipherManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Servlet do pobierania pliki po podaniu parametru fileId, określającego unikalne id pliku
 *
 * 
 */
public class DownloadFile extends HttpServlet {

	/**
	 * loger
	 */
	public static Logger log = Logger.getLogger(DownloadFile.class);

	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// GET is handled exactly like POST.
		doPost(req, resp);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		log.trace("************************* DownloadFile Servlet ****************************");
		String encodedFileName = req.getParameter("fileId");
		log.debug("Pobieranie pliku o kodzie: " + encodedFileName);
		InputStream is = null;
		try {
			if (StringUtils.isBlank(encodedFileName)) {
				throw new CUFException("Nie podano kodu pliku");
			}
			WfFile file = ArchiveServices.getFileByEncodedId(encodedFileName);
			if (file == null) {
				throw new CUFException("Nie znaleziono pliku o kodzie " + encodedFileName);
			}
			log.debug("Id znalezionego pliku: " + file.getId());
            // The two parts are joined with no separator, so the stored path must end with one for
            // the location to resolve.
            String filePath = file.getPath() + file.getSystemFileName();
            File f = new File(filePath);
            if (f == null || !f.exists()) {
                throw new CUFException("Plik nie istnieje we wskazanej dla niego lokalizacji " + filePath);
            }
			is = new FileInputStream(f);
			is = ZipArchiverManager.uncompress(is, file);
			is = CipherManager.decryptFile(is, file);
			String mimetype = CUFTools.getMIMETypeFromExt(FilenameUtils.getExtension(file.getFileName()));
			if (StringUtils.isBlank(mimetype)) {
				mimetype = "application/octet-stream";
			}
			resp.setContentType(mimetype); //TODO sprawdzić jakie są inne
			// The whole decoded file is buffered so that Content-Length can be exact. Memory use
			// therefore grows with the file size.
			byte[] content = IOUtils.toByteArray(is);
			resp.setContentLength(content.length);
			// Sends a plain quoted filename plus a filename* form with the name percent-encoded in
			// UTF-8. URLEncoder turns spaces into "+", not "%20".
			resp.setHeader(
	                "Content-Disposition",
	                   new StringBuilder()
	                    .append("attachment; filename=\"").append(file.getFileName()).append("\"; ")
	                    .append("filename*=utf-8''").append(URLEncoder.encode(file.getFileName(), "UTF-8"))
	                    .toString());
			// Copy file data to output stream                
            ServletOutputStream outputStream = resp.getOutputStream();

            outputStream.write(content);
            outputStream.flush();
            outputStream.close();
            log.debug("Zakończono wysyłanie pliku");
		} catch(Exception e) {
			log.error(e, e);
			// sendError cannot be used once the response is committed. After output has started,
			// the failure is only logged.
			if (!resp.isCommitted()) {
				// Only CUFException, meaning a missing id, record or file, maps to 404.
				resp.sendError(e instanceof CUFException ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} finally {
			// Closes the last stream assigned, which is the decrypting wrapper when all three
			// steps succeeded.
			if (is != null) is.close();
		}
		
	}
	
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.workflow.archiver;

import com.valdador.pwfl.archive.WfFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/** Compression of archived files (gzip) */
public class ZipArchiverManager {

	/** The uncompressed content of a compressed file; the stream itself for another one */
	public static InputStream uncompress(InputStream is, WfFile file) throws IOException {
		return file.isCompressed() ? new GZIPInputStream(is) : is;
	}
}

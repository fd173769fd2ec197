package com.talrarex.CUF.util.extension;

import java.net.URLConnection;

/**
 * Narzedzia CUF
 */
public class CUFTools {

	/**
	 * @param ext rozszerzenie pliku (bez kropki, dowolna wielkosc liter)
	 * @return typ MIME lub null dla nieznanego rozszerzenia
	 */
	public static String getMIMETypeFromExt(String ext) {
		if (ext == null || ext.isEmpty()) {
			return null;
		}
		return URLConnection.guessContentTypeFromName("plik." + ext.toLowerCase());
	}
}

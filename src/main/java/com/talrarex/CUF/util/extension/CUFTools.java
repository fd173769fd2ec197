package com.talrarex.CUF.util.extension;

import java.net.URLConnection;

/**
 * Narzedzia CUF
 */
public class CUFTools {

	/**
	 * @param millis czas w milisekundach
	 * @return czas w postaci godziny:minuty:sekundy.milisekundy
	 */
	public static String plannedTaskDuration(long millis) {
		return String.format("%d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
	}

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

package com.valdador.cuf.plannedtask.administration.helper;

import com.valdador.pwfl.administration.user.User;

import java.util.List;
import java.util.Map;

/**
 * Tryb importu struktury z plaskich wierszy: jeden wiersz na uzytkownika i stanowisko,
 * wiersze jednego uzytkownika po kolei (posortowane po loginie).
 */
public interface ImportStructureMode {

	/**
	 * Importuje uzytkownika z wiersza rowIndex i jego kolejnych wierszy.
	 * 
	 * @return uzytkownik ze stanowiskami z jego wierszy
	 */
	User buildUser(Map<String, String> row, int rowIndex, List<Map<String, String>> rows);

	/** Porzadki po imporcie wszystkich wierszy, zgodnie z trybem */
	void removeUnusedElements();
}

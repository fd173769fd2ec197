package com.valdador.cuf.plannedtask.administration.structure.helper;

import java.util.Map;

/**
 * Mapowanie kolumn arkusza struktury.
 */
public interface StructureMappings {

	/** @return naglowek kolumny w arkuszu -> klucz wartosci, w kolejnosci kolumn */
	Map<String, String> getReverseColumnMappings();
}

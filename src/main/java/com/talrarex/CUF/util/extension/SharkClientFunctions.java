package com.talrarex.CUF.util.extension;

import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * Funkcje pomocnicze dla klientow Sharka
 */
public class SharkClientFunctions {

	public static Logger log = Logger.getLogger(SharkClientFunctions.class);

	/**
	 * @param wp definicja procesu
	 * @param varId id zmiennej procesu
	 * @return typ zmiennej: integer, float, date lub nazwa innego typu XPDL malymi literami (string, boolean...)
	 */
	public static String getVarTypeForVarId(WorkflowProcess wp, String varId) {
		String type = wp.getDataFieldType(varId);
		if (type == null) {
			log.debug("Brak zmiennej " + varId + " w definicji procesu " + wp.getId());
			return "string";
		}
		if (type.equalsIgnoreCase("DATETIME") || type.equalsIgnoreCase("DATE")) {
			return "date";
		}
		return type.toLowerCase();
	}
}

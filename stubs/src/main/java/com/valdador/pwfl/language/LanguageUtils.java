/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.language;

import com.talrarex.standin.Db;

/** Names in the user's language: the stand-in has one language, the names as defined */
public class LanguageUtils {

	/** The name of the process, or of its definition when the process has none */
	public static String getProcessName(String processName, String processDefinitionId) {
		return processName != null ? processName
				: (String) Db.value(null, "select name from processdefinitions where processdefinitionid=?", processDefinitionId);
	}
}

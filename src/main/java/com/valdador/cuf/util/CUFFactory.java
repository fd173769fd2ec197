package com.valdador.cuf.util;

import com.valdador.cuf.administartion.structure.RoleHelper;
import com.valdador.pwfl.util.SpringContext;

/**
 * Dostep do komponentow CUF spoza kontekstu Springa.
 */
public class CUFFactory {

	public static RoleHelper getRoleHelper() {
		return SpringContext.getBean(RoleHelper.class);
	}
}

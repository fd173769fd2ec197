package com.valdador.cuf.util;

import com.valdador.cuf.template.WordTemplateService;
import com.valdador.pwfl.util.SpringContext;

/**
 * Dostep do uslug CUF spoza kontekstu Springa.
 */
public class CufServiceFactory {

	public static WordTemplateService getWordTemplateService() {
		return SpringContext.getBean(WordTemplateService.class);
	}
}

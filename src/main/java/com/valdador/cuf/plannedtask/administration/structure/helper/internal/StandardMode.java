package com.valdador.cuf.plannedtask.administration.structure.helper.internal;

import com.valdador.cuf.util.ContextLogger;

import org.slf4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Tryb STANDARD: tworzy i aktualizuje elementy struktury jak tryb OVERRIDE, ale nie usuwa elementow spoza pliku.
 */
@Component("importOrgStructureStandardMode")
@Scope("prototype")
public class StandardMode extends OverrideMode {

	private static final Logger log = ContextLogger.getLogger(StandardMode.class);

	@Override
	public void clean() {
		log.info("Elementy struktury spoza pliku pozostają w systemie.");
	}
}

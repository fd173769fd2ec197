/*
 * Declares three prototype beans, append, standard and override, each wrapping the organisational
 * structure import mode of the matching bean name in a StructureModeAdapter with the injected user
 * service and finder. Every request for one of these beans builds a new adapter.
 */
package com.valdador.cuf.plannedtask.administration.helper.internal;

import com.valdador.cuf.plannedtask.administration.helper.ImportStructureMode;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.util.SpringContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * Tryby importu struktury z plaskich wierszy: nakladki na tryby importu struktury organizacyjnej.
 */
@Configuration
public class ImportStructureModes {

	@Autowired
	private UserService userService;

	@Autowired
	private UserFinder userFinder;

	@Bean
	@Scope("prototype")
	public ImportStructureMode importStructureAppendMode() {
		return adapt("importOrgStructureAppendMode");
	}

	@Bean
	@Scope("prototype")
	public ImportStructureMode importStructureStandardMode() {
		return adapt("importOrgStructureStandardMode");
	}

	@Bean
	@Scope("prototype")
	public ImportStructureMode importStructureOverrideMode() {
		return adapt("importOrgStructureOverrideMode");
	}

	private ImportStructureMode adapt(String orgStructureMode) {
		// The mode is fetched by name from SpringContext on each call, so an adapter gets its own
		// mode instance when that bean is prototype-scoped.
		return new StructureModeAdapter(SpringContext.getBean(orgStructureMode), userService, userFinder);
	}
}

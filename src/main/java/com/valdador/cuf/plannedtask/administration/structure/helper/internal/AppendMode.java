/*
 * Extends the standard mode so an import only adds: roles are added to a position one by one, and
 * the three removal hooks are empty, so memberships absent from the file stay in place.
 */
package com.valdador.cuf.plannedtask.administration.structure.helper.internal;

import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.user.UserGroup;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Tryb APPEND: tylko dodaje - uzytkownik zachowuje grupy i stanowiska, ktorych plik nie wymienia,
 * stanowisko swoje pozostale role; nic nie jest usuwane.
 */
@Component("importOrgStructureAppendMode")
@Scope("prototype")
public class AppendMode extends StandardMode {

	@Autowired
	private RoleService roleService;

	@Override
	public void addRoles(Position p, List<Role> roles) {
		for (Role role : roles) {
			roleService.addRole(p.getId(), role.getId());
		}
	}

	@Override
	protected void removeUserFromOtherGroups(String userName, List<UserGroup> groups) {
	}

	@Override
	protected void removeUserFromOtherPositions(String userName, List<Position> pos) {
	}

	@Override
	protected void removePositionFromOtherRoles(String symbol, List<Role> roleList) {
	}
}

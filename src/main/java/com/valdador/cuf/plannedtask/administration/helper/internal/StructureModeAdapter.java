/*
 * Drives an organisational structure import mode from flat rows, one row per user and position.
 * The first buildUser call imports from all rows the groups, units and positions, then their
 * links; each call then imports one user with the positions of its adjacent rows and returns the
 * user read back with only those positions. The structure is imported once per adapter instance.
 */
package com.valdador.cuf.plannedtask.administration.helper.internal;

import com.valdador.cuf.plannedtask.administration.helper.ImportStructureMode;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Import struktury z plaskich wierszy przez tryb importu struktury organizacyjnej
 * (APPEND, STANDARD lub OVERRIDE, o tym samym znaczeniu): przy pierwszym uzytkowniku importowane sa
 * grupy, jednostki i stanowiska ze wszystkich wierszy, potem kazdy uzytkownik ze stanowiskami swoich wierszy.
 */
public class StructureModeAdapter implements ImportStructureMode {

	private final com.valdador.cuf.plannedtask.administration.structure.helper.ImportStructureMode mode;
	private final UserService userService;
	private final UserFinder userFinder;
	private boolean structureImported = false;

	public StructureModeAdapter(com.valdador.cuf.plannedtask.administration.structure.helper.ImportStructureMode mode,
			UserService userService, UserFinder userFinder) {
		this.mode = mode;
		this.userService = userService;
		this.userFinder = userFinder;
	}

	@Override
	public User buildUser(Map<String, String> row, int rowIndex, List<Map<String, String>> rows) {
		// The rows given on the first call decide the whole structure; later calls do not import
		// it again.
		if (!structureImported) {
			importStructure(rows);
			structureImported = true;
		}
		String userName = row.get("userName");
		final List<String> positions = new ArrayList<String>();
		// Reads from rowIndex on while the name matches, so a user's rows must be adjacent and
		// rowIndex must be the first of them; e.g. rows A/P1, A/P2, B/P3 from index 0 give
		// "P1;P2". A null user name throws here.
		for (int i = rowIndex; i < rows.size() && userName.equals(rows.get(i).get("userName")); i++) {
			if (StringUtils.isNotBlank(rows.get(i).get("positionSymbol"))) {
				positions.add(rows.get(i).get("positionSymbol"));
			}
		}
		mode.importUser(userName, row.get("firstName"), row.get("lastName"), row.get("password"), row.get("email"),
				row.get("number"), row.get("groups"), StringUtils.join(positions, ";"));
		User user = userFinder.findByUserName(userName, "positions");
		// Removes from the returned user's position collection every position whose symbol is not
		// among these rows.
		user.getPositions().removeIf(p -> !positions.contains(p.getSymbol()));
		return user;
	}

	@Override
	public void removeUnusedElements() {
		mode.clean();
	}

	/**
	 * Keeps the first row seen for each unit or position symbol, so later rows cannot change its
	 * name, parent or roles; groups keep first-seen order.
	 */
	private void importStructure(List<Map<String, String>> rows) {
		Set<String> groups = new LinkedHashSet<String>();
		Map<String, Map<String, String>> orgUnits = new LinkedHashMap<String, Map<String, String>>();
		Map<String, Map<String, String>> positions = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> row : rows) {
			for (String group : StringUtils.split(StringUtils.defaultString(row.get("groups")), ';')) {
				groups.add(group);
			}
			if (row.get("orgUnitSymbol") != null) {
				orgUnits.putIfAbsent(row.get("orgUnitSymbol"), row);
			}
			if (row.get("positionSymbol") != null) {
				positions.putIfAbsent(row.get("positionSymbol"), row);
			}
		}
		for (String group : groups) {
			UserGroup existing = userService.getGroup(group);
			// An existing group keeps its description; a new one gets null.
			mode.importGroup(group, existing != null ? existing.getDescription() : null);
		}
		for (Map<String, String> ou : orgUnits.values()) {
			mode.importOrgUnit(ou.get("orgUnitName"), ou.get("orgUnitSymbol"), ou.get("higherOrgUnit"), ou.get("directorPosition"));
		}
		for (Map<String, String> p : positions.values()) {
			mode.importPosition(p.get("positionName"), p.get("positionSymbol"), p.get("higherPosition"), p.get("orgUnitSymbol"),
					p.get("roles"));
		}
		for (Map<String, String> p : positions.values()) {
			mode.importPositionsAssotiations(p.get("positionSymbol"), p.get("higherPosition"));
		}
		for (Map<String, String> ou : orgUnits.values()) {
			mode.importOrgUnitAssotiations(ou.get("orgUnitSymbol"), ou.get("higherOrgUnit"), ou.get("directorPosition"));
		}
	}
}

package com.valdador.cuf.plannedtask.administration.structure.helper;

import com.valdador.cuf.io.office.model.CellValue;
import com.valdador.cuf.util.ContextLogger;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Passes each row of StructureData to the current ImportStructureMode. A row maps a column key to
 * its cell. Every key read below must be present, or map.get returns null and the import stops
 * with a NullPointerException.
 */
public class StructureImporter {

	private ImportStructureMode mode;

	private static final Logger log = ContextLogger.getLogger(StructureImporter.class);

	public void setMode(ImportStructureMode mode) {
		this.mode = mode;
	}

	private void importGroups(List<Map<String, CellValue<String>>> list) {
		for (Map<String, CellValue<String>> map : list) {
			String name = map.get("name").getValue();
			String desc = map.get("description").getValue();
			mode.importGroup(name, desc);
		}
		log.info("Zaimportowano grupy: " + list.size());
	}

	/**
	 * Entities are created before they are linked. Groups, org units and positions come first,
	 * then the higher-position and higher-unit/director links, so every symbol exists before it is
	 * referenced. Users come last because they name groups and positions. clean() runs only after
	 * all steps.
	 */
	public void importStructure(StructureData sd, ImportStructureMode mode) {
		// Replaces any mode given earlier through setMode.
		this.mode = mode;
		importGroups(sd.getGroups());
		importOrgUnits(sd.getOrgUnits());
		importPositons(sd.getPositions());
		// The positions list is read a second time, now only to link each position to its higher
		// position.
		importPositionsAssotiations(sd.getPositions());
		importOrgUnitsAssotiations(sd.getOrgUnits());
		importUsers(sd.getUsers());
		mode.clean();
		log.info("Zakończono importowanie struktury.");
	}

	private void importPositionsAssotiations(List<Map<String, CellValue<String>>> list) {
		for (Map<String, CellValue<String>> map : list) {
			String symbol = map.get("symbol").getValue();
			String higherPosition = map.get("higherPosition").getValue();
			mode.importPositionsAssotiations(symbol, higherPosition);
		}
		log.info("Zaimportowano powiązania stanowisk: " + list.size());
	}

	private void importOrgUnitsAssotiations(List<Map<String, CellValue<String>>> list) {
		for (Map<String, CellValue<String>> map : list) {
			String symbol = map.get("symbol").getValue();
			String higherOrgUnit = map.get("higherOrgUnit").getValue();
			String directorPosition = map.get("directorPosition").getValue();
			mode.importOrgUnitAssotiations(symbol, higherOrgUnit, directorPosition);
		}
		log.info("Zaimportowano powiązania jednostek organizacyjnych: " + list.size());
	}

	private void importUsers(List<Map<String, CellValue<String>>> list) {
		for (Map<String, CellValue<String>> map : list) { 
			String userName = prepareUserName(map.get("userName").getValue());
			String firstName = map.get("firstName").getValue();
			String lastName = map.get("lastName").getValue();
			String password = map.get("password").getValue();
			String email = map.get("email").getValue();
			String number = map.get("number").getValue();
			String group = map.get("groups").getValue();
			String position = map.get("positions").getValue();
			mode.importUser(userName, firstName, lastName, password, email, number, group, position);
		}
		log.info("Zaimportowano użytkowników: " + list.size());
	}

	// For domain users ("domain/user") only the user part is lower-cased
	private String prepareUserName(String userName) {
		// split without a limit drops trailing empty parts. "DOM/UserA" becomes "DOM/usera", and
		// the domain keeps its case. "DOM/" or "a/b/c" do not give two parts, so the whole name is
		// lower-cased.
		String[] splitted = userName.split("/");
		if (splitted.length == 2) {
			return splitted[0] + "/" + splitted[1].toLowerCase();
		}
		return userName.toLowerCase();
	}

	private void importPositons(List<Map<String, CellValue<String>>> list) {
		for (Map<String, CellValue<String>> map : list) {
			String name = map.get("name").getValue();
			String symbol = map.get("symbol").getValue();
			String higherPosition = map.get("higherPosition").getValue();
			String orgUnit = map.get("orgUnit").getValue();
			String roles = map.get("roles").getValue();
			mode.importPosition(name, symbol, higherPosition, orgUnit, roles);
		}
		log.info("Zaimportowano stanowiska: " + list.size());
	}

	private void importOrgUnits(List<Map<String, CellValue<String>>> list) {
		for (Map<String, CellValue<String>> map : list) {
			String name = map.get("name").getValue();
			String symbol = map.get("symbol").getValue();
			String higherOrgUnit = map.get("higherOrgUnit").getValue();
			String directorPosition = map.get("directorPosition").getValue();
			mode.importOrgUnit(name, symbol, higherOrgUnit, directorPosition);
		}
		log.info("Zaimportowano jednostki organizacyjne: " + list.size());
	}

}

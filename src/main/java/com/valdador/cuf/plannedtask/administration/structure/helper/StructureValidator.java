/*
 * Validates organizational-structure rows read from a spreadsheet (groups, organizational units,
 * positions, users) and reports every problem at once. validateStructure runs four passes in a
 * fixed order, and each pass collects messages into one shared error set. Groups, org units and
 * positions store their symbols in instance sets, so later passes resolve references against sheet
 * rows first. The upper-cased mode decides what happens when a symbol is not in the sheet. In
 * OVERRIDE mode the reference fails, while any other mode falls back to lookups in the existing
 * system through the user service and the finders.
 */
package com.valdador.cuf.plannedtask.administration.structure.helper;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.valdador.cuf.io.office.model.CellValue;
import com.valdador.cuf.plannedtask.administration.structure.exception.StructureValidationException;
import com.valdador.cuf.util.CUFFactory;
import com.valdador.cuf.util.ContextLogger;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Prototype scope gives a new instance per bean request. This matters because the symbol sets
 * below are filled during validation and never cleared.
 */
@Component
@Scope("prototype")
public class StructureValidator {

	/**
	 * Duplicate messages end with an opening quote; checkDuplicates appends the symbol, the
	 * closing quote and the list of cells.
	 */
	private final String GROUP_DUPLICATED_MESSAGE = "W arkuszu Grupy zdefiniowano wiele grup o nazwie: \"";

	private final String ORG_UNIT_DUPLICATED_MESSAGE = "W arkuszu Jednostki organizacyjne zdefiniowano wiele jednostek o symbolu: \"";
	
	private final String POSITION_DUPLICATED_MESSAGE = "W arkuszu Stanowiska zdefiniowano wiele stanowisk o symbolu: \"";

	private final String USER_DUPLICATED_MESSAGE = "W arkuszu Użytkownicy zdefiniowano wielu użytkowników o nazwie: \"";

	private final String USER_POSITION_DUPLICATED_MESSAGE = "W arkuszu Użytkownicy zdefiniowano wiele stanowisk o symbolu: \"";

	private static final Pattern emailPattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[\\w]{2,}$");

	/**
	 * The logger is obtained for the StructureImporter class, so these entries appear under that
	 * category.
	 */
	private static final Logger log = ContextLogger.getLogger(com.valdador.cuf.plannedtask.administration.helper.StructureImporter.class);

	@Autowired
	private UserService us;

	@Autowired
	private OrganizationalUnitFinder ouFinder;

	@Autowired
	private PositionFinder posFinder;
	
	/**
	 * Filled by the passes as rows are read and consulted by the *Exist methods; blank or null
	 * symbols are added too.
	 */
	Set<String> usersExisting = new HashSet<>();
	Set<String> groupsExisting = new HashSet<>();
	Set<String> ouExisting = new HashSet<>();
	Set<String> posExisting = new HashSet<>();
	Set<String> dirPos = new HashSet<>();
 
	/**
	 * Upper-cased copy of the caller's mode, compared only with "OVERRIDE" and "APPEND"; a null
	 * mode fails in validateStructure before any check runs.
	 */
	private String mode;

	/**
	 * Order matters: groups and org units must be recorded before positions and users reference
	 * them, and positions before users. Errors go into a LinkedHashSet, so identical messages are
	 * logged once, in the order found.
	 */
	public void validateStructure(StructureData sd, String mode) {
		Set<String> errors = new LinkedHashSet<>();
		this.mode = mode.toUpperCase();
		try {
			validateGroups(sd.getGroups(), errors);
			validateOrgUnits(sd.getOrgUnits(), sd.getPositions(), errors);
			validatePosition(sd.getPositions(), errors);
			validateUsers(sd.getUsers(), errors);
			if (!errors.isEmpty()) {
				log.error("Znaleziona liczba błędów: {}", errors.size());
				for (String error : errors) {
					log.error(error);
				}
				// The exception carries no details; the individual messages exist only in the log
				// written just above.
				throw new StructureValidationException();
			}
		} catch (Throwable e) {
			throw e;
		}
	}

	private void validateUsers(List<Map<String, CellValue<String>>> list, Set<String> errors) {
		Multimap<String, String> userNames = LinkedHashMultimap.create();
		Multimap<String, String> positionSymbols = LinkedHashMultimap.create();
		for (Map<String, CellValue<String>> map : list) {
			CellValue<String> userName = map.get("userName");
			CellValue<String> groups = map.get("groups");
			CellValue<String> positions = map.get("positions");
  			CellValue<String> email = map.get("email");
			// Position symbols are split on ';' without trimming, so in "A; B" the second symbol
			// is " B" with a leading space.
			String userPositions = positions.getValue();
			if (StringUtils.hasText(userPositions)) {
				for (String position : userPositions.split(";")) {
					// LinkedHashMultimap keeps distinct key/value pairs. The same symbol listed
					// twice in one cell is stored once and not reported, while the same symbol in
					// two users' cells is reported as a duplicate.
					positionSymbols.put(position, positions.getAlias());
				}
			}
			String login = userName.getValue();
			if (!StringUtils.hasText(login)) {
				errors.add("Login nie może być pusty. Proszę sprawdzić arkusz: " + userName.getSheetName()
						+ " komórka: " + userName.getAlias());
			} else {
				// The normalized login is used for duplicate detection, so "JAN" and "jan"
				// collide; for "DOM/Jan" only the part after the slash is lower-cased, giving
				// "DOM/jan".
				login = prepareUserName(userName, errors);
				userNames.put(login, userName.getAlias());
			}
			if (StringUtils.hasText(email.getValue()) && !checkMail(email)) {
				errors.add("Użytkownik: " + userName.getValue() + " posiada niepoprawny email: " + email.getValue()
						+ ". Proszę sprawdzić arkusz Użytkownicy komórka: " + email.getAlias());
			}
			if (!StringUtils.hasText(groups.getValue())) {
				errors.add("Grupa użytkownika nie może być pusta. Proszę sprawdzić arkusz: " + groups.getSheetName()
						+ " komórka: " + groups.getAlias());
			} else {
				checkGroups(groups, errors);
			} 
			if(StringUtils.hasText(positions.getValue())){
				// Receives the normalized login, or the blank raw value when the login was empty;
				// availability checks compare against it.
				checkPositions(positions, login, errors);
			}
		}
		checkDuplicates(userNames, USER_DUPLICATED_MESSAGE, errors);
		checkDuplicates(positionSymbols, USER_POSITION_DUPLICATED_MESSAGE, errors);
	}
	
	private String prepareUserName(CellValue<String> userName, Set<String> errors) {
		// A limit of -1 keeps trailing empty strings, so "DOM/" yields ["DOM", ""] and is flagged
		// instead of collapsing to a single part.
		String[] splitted = userName.getValue().split("/", -1);
		validateSplittedName(splitted, userName.getAlias(), errors);
		if (splitted.length == 2) {
			return new StringBuilder(splitted[0]).append("/").append(splitted[1].toLowerCase()).toString();
		}
		// Reached for plain names and for names with three or more parts; the latter already had
		// an error added, and the whole value is lower-cased anyway.
		return userName.getValue().toLowerCase();
	}

	private void validateSplittedName(String[] name, String alias, Set<String> errors) {
		if (name.length == 2) {
			if (!StringUtils.hasText(name[0]) || !StringUtils.hasText(name[1])) {
                errors.add("Niepoprawna nazwa użytkownika domenowego. Proszę sprawdzić arkusz: Użytkownicy komórka: " + alias);
			}
		} else if (name.length > 2) {
			errors.add("Niepoprawna nazwa użytkownika domenowego. Proszę sprawdzić arkusz: Użytkownicy komórka: " + alias);
		}
	}

	private void checkPositions(CellValue<String> positions, String userName, Set<String> errors) {
		String[] symbols = positions.getValue().split(";");
		for (String symbol : symbols) {
			if(!positionExist(symbol)) {
				errors.add("Nie znaleziono stanowiska: \""+ symbol +"\" w arkuszu: "+ positions.getSheetName() +". Proszę sprawdzić komórkę: " + positions.getAlias());
			}
			// Only in APPEND mode is each symbol also checked against the user the position is
			// currently held by in the system.
			if("APPEND".equals(this.mode)){
				checkPositionAvailable(positions, symbol, userName, errors);
			}
		}
	}

	/**
	 * Reports an error only when an existing position is held by a user whose name differs exactly
	 * (case-sensitive) from the given login. Unknown or unassigned positions pass.
	 */
	private void checkPositionAvailable(CellValue<String> positions, String symbol, String user, Set<String> errors) {
		Position position = posFinder.findBySymbol(symbol, "user");
		if(position!=null && position.getUser()!=null && !position.getUser().getUserName().equals(user)){
			String username = position.getUser().getUserName();
			errors.add("Stanowisko \"" + symbol + "\" przypisane do użytkownika w arkuszu \"" + positions.getSheetName() +
					"\" w komórce " + positions.getAlias() + " nie jest dostępne. " +
					"Przypisane jest ono aktualnie do użytkownika \""  + username + "\".");
			return;
		}
	}

	/**
	 * Higher positions are checked twice so a row can point at a position defined further down.
	 * Example: row 1 names higher position "B" and row 3 defines "B". The first lookup fails and
	 * the cell is kept; after the loop "B" is in posExisting and no error is added.
	 */
	private void validatePosition(List<Map<String, CellValue<String>>> list, Set<String> errors) {
		Multimap<String, String> symbols = LinkedHashMultimap.create();
		Set<CellValue<String>> hpos = new HashSet<>();
			for (Map<String, CellValue<String>> map : list) {
				CellValue<String> name = map.get("name");
				CellValue<String> symbol = map.get("symbol");
				CellValue<String> higherPosition = map.get("higherPosition");
				CellValue<String> orgUnit = map.get("orgUnit");
				CellValue<String> roles = map.get("roles");
				if (!StringUtils.hasText(name.getValue())) {
					errors.add("Stanowisko nie może być puste. Proszę sprawdzić arkusz: " + symbol.getSheetName()
							+ " komórka: " + name.getAlias());
				}
				if (!StringUtils.hasText(symbol.getValue())) {
					errors.add("Symbol stanowiska nie może być pusty. Proszę sprawdzić arkusz: " + symbol.getSheetName()
							+ " komórka: " + symbol.getAlias());
				} else {
					symbols.put(symbol.getValue(), symbol.getAlias());
				}
				if (StringUtils.hasText(higherPosition.getValue())) {
					if (!positionExist(higherPosition.getValue())) {
						hpos.add(higherPosition);
					}
				}
				if(StringUtils.hasText(orgUnit.getValue())) {
					// Resolved against ouExisting, which validateOrgUnits filled earlier; outside
					// OVERRIDE the finder is consulted for units not in the sheet.
					if(!ouExist(orgUnit.getValue())) {
						errors.add("Nie znaleziono jednostki organizacyjnej: \""+ orgUnit.getValue() +"\" w arkuszu: "+ orgUnit.getSheetName() +". Proszę sprawdzić komórkę: " + orgUnit.getAlias());
					}
				}
				checkRole(roles, errors);
				posExisting.add(symbol.getValue());
			}
		for (CellValue<String> pos : hpos) {
			if(!positionExist(pos.getValue())) {
				errors.add("Nie znaleziono stanowiska kierowniczego: \""+ pos.getValue() +"\" w arkuszu: "+ pos.getSheetName() +". Proszę sprawdzić komórkę: " + pos.getAlias());
			}
		}
		checkDuplicates(symbols, POSITION_DUPLICATED_MESSAGE, errors);

	}

	// In OVERRIDE mode only positions defined in the imported sheet count as existing
	private boolean positionExist(String symbol) {
		// Sheet symbols take precedence; outside OVERRIDE each miss triggers a finder lookup, with
		// no caching of the result.
		if(posExisting.contains(symbol)) { 
			return true;
		}
		if("OVERRIDE".equals(mode)) { 
			return false;
		}else if (posFinder.findBySymbol(symbol) == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Same rule as positionExist, applied to org unit symbols and the org unit finder.
	 */
	private boolean ouExist(String symbol) {
		if(ouExisting.contains(symbol)) {
			return true;
		}
		if("OVERRIDE".equals(mode)) {
			return false;
		}else if(ouFinder.findBySymbol(symbol) == null) {
			return false;
		}
		return true;
	}

	/**
	 * Higher units are all checked after the loop, once every symbol in the sheet is recorded, so
	 * forward references within the sheet resolve.
	 */
	private void validateOrgUnits(List<Map<String, CellValue<String>>> list, List<Map<String, CellValue<String>>> positions, Set<String> errors) {
		Multimap<String, String> symbols = LinkedHashMultimap.create();
		Set<CellValue<String>> hous = new HashSet<>();
			for (Map<String, CellValue<String>> map : list) {
				CellValue<String> name = map.get("name");
				CellValue<String> symbol = map.get("symbol");
				CellValue<String> higherOrgUnit = map.get("higherOrgUnit");
				CellValue<String> directorPosition = map.get("directorPosition");
				if (!StringUtils.hasText(name.getValue())) {
					errors.add("Jednostka organizacyjna nie może być pusta. Proszę sprawdzić arkusz: "
							+ symbol.getSheetName() + " komórka: " + name.getAlias());
				}
				if (!StringUtils.hasText(symbol.getValue())) {
					errors.add("Symbol jednostki organizacyjnej nie może być pusty. Proszę sprawdzić arkusz: "
							+ symbol.getSheetName() + " komórka: " + symbol.getAlias());
				} else {
					symbols.put(symbol.getValue(), symbol.getAlias());
				}
				if (StringUtils.hasText(higherOrgUnit.getValue())) {
					hous.add(higherOrgUnit);
				}
				if (StringUtils.hasText(directorPosition.getValue())) {
					// posExisting is still empty at this point, so in OVERRIDE mode the director
					// position is matched against the raw position rows. Outside OVERRIDE no check
					// is made here.
					if ("OVERRIDE".equals(this.mode)) {
						checkPositionsInTemplate(positions, directorPosition, symbol, errors);
					}
					dirPos.add(directorPosition.getValue());
				}
				ouExisting.add(symbol.getValue());
			}
		for (CellValue<String> hou : hous) {
			if(!ouExist(hou.getValue())) {
				errors.add("Nie znaleziono jednostki nadrzędnej: \""+ hou.getValue() +"\" w arkuszu: "+ hou.getSheetName() +". Proszę sprawdzić komórkę: " + hou.getAlias());
			}
		}
		checkDuplicates(symbols, ORG_UNIT_DUPLICATED_MESSAGE, errors);

	}

	private void validateGroups(List<Map<String, CellValue<String>>> list, Set<String> errors) {
		Multimap<String, String> groupNames = LinkedHashMultimap.create();
		for (Map<String, CellValue<String>> map : list) {
			CellValue<String> name = map.get("name");
			if (!StringUtils.hasText(name.getValue())) {
				errors.add("Nazwa grupy nie może być pusta. Proszę sprawdzić arkusz: " + name.getSheetName()
						+ " komórka: " + name.getAlias());
			} else {
				groupNames.put(name.getValue(), name.getAlias());
			}
			// Blank names are recorded as well, after their emptiness error was added.
			groupsExisting.add(name.getValue());
		}
		checkDuplicates(groupNames, GROUP_DUPLICATED_MESSAGE, errors);
	}

	private void checkGroups(CellValue<String> groups, Set<String> errors) {
		// Each ';'-separated name must be defined in the Grupy sheet or, outside OVERRIDE, known
		// to the user service.
		String[] groupNames = groups.getValue().split(";");
		for (String groupName : groupNames) {
			if (!groupExist(groupName)) {
				errors.add("Nie znaleziono grupy: \"" + groupName + "\" w arkuszu: " + groups.getSheetName()
						+ ". Proszę sprawdzić komórkę: " + groups.getAlias());
			}
		}
	}

	private boolean groupExist(String groupName) {
		if (groupsExisting.contains(groupName))
			return true;
		if ("OVERRIDE".equals(this.mode)) {
			return false;
		}
		// Only reached outside OVERRIDE for names absent from the sheet; a null group means it
		// does not exist.
		UserGroup u = us.getGroup(groupName);
		if (u == null)
			return false;
		return true;
	}

	private void checkRole(CellValue<String> sRoles, Set<String> errors) {
		// A blank roles cell is allowed and skipped; otherwise every ';'-separated id must resolve
		// to a role.
		if (StringUtils.hasText(sRoles.getValue())) {
			String[] roles = sRoles.getValue().split(";");
			for (String role : roles) {
				Role r = getRole(role, sRoles);
				if (r == null) {
					errors.add("Rola o id: " + role + " nie istnieje w systemie. Proszę sprawdzić arkusz:" + sRoles.getSheetName() + " komórka: " + sRoles.getAlias());
				}
			}
		}
	}

	private Role getRole(String roleId, CellValue<String> sRoles) {
		// Delegates to the shared role helper, passing the cell as well; a null result is treated
		// as a missing role.
		return CUFFactory.getRoleHelper().getRole(roleId, sRoles);
	}

	private boolean checkMail(CellValue<String> email) {
		Matcher matcher = emailPattern.matcher(email.getValue());
		return matcher.matches();
	}

	/**
	 * A key is reported only when it maps to more than one distinct cell. For example, "X" found
	 * in B2 and B5 yields the prefix + "X\". Sprawdź komórki: B2, B5".
	 */
	private void checkDuplicates(Multimap<String, String> duplicates, String message, Set<String> errors) {
		for (String name : duplicates.keySet()) {
			Collection<String> cells = duplicates.get(name);
			if (cells.size() > 1) {
				errors.add(message + name + "\". Sprawdź komórki: " + StringUtils.collectionToDelimitedString(cells, ", "));
			}
		}
	}
	
	/**
	 * Scans the position rows linearly and returns at the first matching non-blank symbol; if none
	 * matches, one error names both the director position and its unit.
	 */
	private void checkPositionsInTemplate(List<Map<String, CellValue<String>>> positions, CellValue<String> directorPosition, CellValue<String> symbol, Set<String> errors) {
		for (Map<String, CellValue<String>> position : positions) {
			String positionSymbol = position.get("symbol").getValue();
			if (StringUtils.hasText(positionSymbol) && positionSymbol.equals(directorPosition.getValue())) {
				return;
			}
		}
        errors.add("Nie znaleziono stanowiska kierowniczego: \"" + directorPosition.getValue() +
                "\" jednostki organizacyjnej: \"" + symbol.getValue() +"\" w arkuszu: Stanowiska. " +
                "Sprawdź arkusz: " + directorPosition.getSheetName() + " komórka: " + directorPosition.getAlias());
    }
}

/*
 * Checks converted structure rows before import, gathering every error message into an ordered set
 * without duplicates and, if any exist, logging the count and each message before throwing
 * StructureValidationException. A first pass counts rows per user name so the second pass can
 * demand a position symbol on every row of a user with several rows.
 */
package com.valdador.cuf.plannedtask.administration.helper;

import com.valdador.cuf.administartion.structure.RoleHelper;
import com.valdador.cuf.plannedtask.administration.structure.exception.StructureValidationException;
import com.valdador.cuf.util.ContextLogger;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Sprawdza wiersze struktury (jeden wiersz na uzytkownika i stanowisko) przed importem.
 */
@Component
public class StructureValidator {

	private static final Logger log = ContextLogger.getLogger(StructureValidator.class);

	@Autowired
	private RoleHelper roleHelper;

	public void validateStructure(List<Map<String, String>> rows) {
		Set<String> errors = new LinkedHashSet<String>();
		Map<String, String> positionHolders = new HashMap<String, String>();
		Map<String, Integer> userRows = new HashMap<String, Integer>();
		for (Map<String, String> row : rows) {
			String userName = row.get("userName");
			if (userName != null) {
				userRows.merge(userName, 1, Integer::sum);
			}
		}
		for (int i = 0; i < rows.size(); i++) {
			Map<String, String> row = rows.get(i);
			String userName = row.get("userName");
			String position = row.get("positionSymbol");
			if (StringUtils.isBlank(userName)) {
				errors.add("Login nie może być pusty. Wiersz: " + (i + 1));
				// A row without a login gets no further checks.
				continue;
			}
			if (StringUtils.isBlank(row.get("groups"))) {
				errors.add("Grupa użytkownika " + userName + " nie może być pusta. Wiersz: " + (i + 1));
			}
			if (StringUtils.isBlank(position)) {
				if (userRows.get(userName) > 1) {
					errors.add("Użytkownik " + userName + " ma wiele wierszy, więc w każdym musi mieć stanowisko. Wiersz: " + (i + 1));
				}
				// Rows without a position symbol stop here, so their roles are not checked.
				continue;
			}
			// put keeps the latest holder, so rows A, B, A on one position report both "A, B" and
			// "B, A".
			String holder = positionHolders.put(position, userName);
			if (holder != null && !holder.equals(userName)) {
				errors.add("Stanowisko \"" + position + "\" przypisano wielu użytkownikom: " + holder + ", " + userName);
			}
			// A missing roles value yields no ids, and StringUtils.split drops empty parts, e.g.
			// "R1;;R2" gives R1 and R2.
			for (String role : StringUtils.split(StringUtils.defaultString(row.get("roles")), ';')) {
				if (roleHelper.getRole(role) == null) {
					errors.add("Rola o id: " + role + " nie istnieje w systemie. Wiersz: " + (i + 1));
				}
			}
		}
		if (!errors.isEmpty()) {
			log.error("Znaleziona liczba błędów: {}", errors.size());
			for (String error : errors) {
				log.error(error);
			}
			throw new StructureValidationException();
		}
	}
}

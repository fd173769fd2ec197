package com.valdador.cuf.administartion.structure;

import com.valdador.cuf.io.office.model.CellValue;
import com.valdador.cuf.util.ContextLogger;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.util.QueryExecutor;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Wyszukuje role po ich tekstowym identyfikatorze (pm_roles.roleid).
 */
@Component
public class RoleHelper {

	private static final Logger log = ContextLogger.getLogger(RoleHelper.class);

	@Autowired
	private QueryExecutor queryExecutor;

	/**
	 * @param roleId tekstowy identyfikator roli
	 * @return rola lub null, gdy nie istnieje
	 */
	public Role getRole(String roleId) {
		List<Role> roles = queryExecutor.findByCriteria(DetachedCriteria.forClass(Role.class).add(Restrictions.eq("roleId", roleId)));
		return roles.isEmpty() ? null : roles.get(0);
	}

	/**
	 * @param roleId tekstowy identyfikator roli
	 * @param cell komorka arkusza, z ktorej pochodzi identyfikator
	 * @return rola lub null, gdy nie istnieje
	 */
	public Role getRole(String roleId, CellValue<String> cell) {
		Role role = getRole(roleId);
		if (role == null) {
			log.debug("Brak roli " + roleId + " (arkusz: " + cell.getSheetName() + ", komórka: " + cell.getAlias() + ")");
		}
		return role;
	}
}

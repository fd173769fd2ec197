/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.administration.structure;

import com.talrarex.standin.Db;

import org.springframework.stereotype.Service;

/** Roles of positions (pm_position_role) */
@Service
public class RoleService {

	public void addRole(Long positionId, Long roleId) {
		Db.update(null, "insert into pm_position_role values (?, ?) on conflict do nothing", positionId, roleId);
	}

	public void detachRole(Long positionId, Long roleId) {
		Db.update(null, "delete from pm_position_role where positionid=? and roleid=?", positionId, roleId);
	}

	public void detachAllRoles(Long positionId) {
		Db.update(null, "delete from pm_position_role where positionid=?", positionId);
	}
}

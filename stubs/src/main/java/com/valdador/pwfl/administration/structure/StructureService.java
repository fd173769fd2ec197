/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.administration.structure;

import com.talrarex.standin.Db;
import com.talrarex.standin.Orm;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Service;

/** Organisational units and positions, by symbol */
@Service
public class StructureService {

	public OrganizationalUnit getOrganizationalUnit(String symbol) {
		return Orm.byProperty(OrganizationalUnit.class, "symbol", symbol);
	}

	public Position getPosition(String symbol) {
		return Orm.byProperty(Position.class, "symbol", symbol);
	}

	/** The position with its roles when initialize is "roles" */
	public Position getPosition(String symbol, String initialize) {
		Position position = getPosition(symbol);
		if (position != null && "roles".equals(initialize)) {
			position.setRoles(Orm.<Role>list(DetachedCriteria.forClass(Role.class).add(Restrictions.sqlRestriction(
					"{alias}.id in (select roleid from pm_position_role where positionid=?)", position.getId(),
					org.hibernate.type.StandardBasicTypes.LONG))));
		}
		return position;
	}

	public void createOrganizationalUnit(OrganizationalUnit unit) {
		Orm.save(unit);
	}

	public void updateOrganizationalUnit(OrganizationalUnit unit) {
		Orm.update(unit);
	}

	/** Removes the unit; its sub-units and positions are left without a unit */
	public void deleteOrganizationalUnit(String symbol) {
		OrganizationalUnit unit = getOrganizationalUnit(symbol);
		String id = String.valueOf(unit.getId());
		Db.update(null, "update pm_organizationalunits set higherorganizationalunitid=null where higherorganizationalunitid=?", id);
		Db.update(null, "update pm_positions set organizationalunitid=null where organizationalunitid=?", id);
		Db.update(null, "delete from pm_organizationalunits where id=?", unit.getId());
	}

	public void createPosition(Position position) {
		Orm.save(position);
	}

	public void updatePosition(Position position) {
		Orm.update(position);
	}

	/** Removes the position, its holder and its roles; positions under it and units it directs lose it */
	public void deletePosition(String symbol) {
		Position position = getPosition(symbol);
		String id = String.valueOf(position.getId());
		Db.update(null, "delete from pm_userposition where positionid=?", id);
		Db.update(null, "update pm_positions set higherpositionid=null where higherpositionid=?", id);
		Db.update(null, "update pm_organizationalunits set directorpositionid=null where directorpositionid=?", id);
		Db.update(null, "delete from pm_positions where id=?", position.getId());
	}

	/** The user becomes the only holder of the position */
	public void addPositionToUser(String userName, Long positionId) {
		detachPositionFromUser(positionId);
		Db.update(null, "insert into pm_userposition values (?, ?)", userName, String.valueOf(positionId));
		Db.update(null, "update pm_positions set userid=(select oid from usertable where userid=?) where id=?", userName, positionId);
	}

	public void detachPositionFromUser(Long positionId) {
		Db.update(null, "delete from pm_userposition where positionid=?", String.valueOf(positionId));
		Db.update(null, "update pm_positions set userid=null where id=?", positionId);
	}
}

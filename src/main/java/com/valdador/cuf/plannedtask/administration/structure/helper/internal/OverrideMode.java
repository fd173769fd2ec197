/*
 * Imports an organisational structure in override mode. Each importGroup, importUser,
 * importOrgUnit and importPosition call creates the entity when its key is not found, or
 * overwrites it when it is, and then records the name or symbol in one of four sets held by this
 * instance. The two ...Assotiations methods link entities that were already imported, looking up
 * both ends by symbol. After all imports, clean() deletes every group, position, user and unit
 * whose key was not recorded, so it has to run last and on the same instance that ran the imports.
 */
package com.valdador.cuf.plannedtask.administration.structure.helper.internal;

import com.google.common.collect.Lists;
import com.valdador.cuf.administartion.structure.RoleHelper;
import com.valdador.cuf.exception.CUFServiceException;
import com.valdador.cuf.plannedtask.administration.structure.helper.ImportStructureMode;
import com.valdador.cuf.util.ContextLogger;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserGroupFinder;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.exception.GroupAlreadyExistException;
import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Prototype scope gives each lookup of this bean its own instance, and so its own recorded key
 * sets, instead of sharing them with other callers.
 */
@Component("importOrgStructureOverrideMode")
@Scope("prototype")
public class OverrideMode implements ImportStructureMode {

	private static final Logger log = ContextLogger.getLogger(OverrideMode.class);
								 
	@Autowired
	private StructureService structService;
	
	@Autowired
	private StructureService ss;
	
	@Autowired
	protected UserService userService;
	
	@Autowired
	private RoleService rs;
	
	@Autowired
	private UserFinder userFinder;
	
	@Autowired
	protected OrganizationalUnitFinder ouFinder;
	
	@Autowired
	protected PositionFinder positionFinder;
	
	@Autowired
	private RoleHelper roleHelper;
	
	@Autowired
	private UserGroupFinder groupFinder;
	
	@Override
	public void importGroup(String name, String desc) {
		// Existence is a non-null result from getGroup for the name.
		if (groupExist(name)) {
			updateGroup(name, desc);
			log.debug("Zaktualizowano grupę: "+name);
		}else {
			createGroup(name, desc);
			log.debug("Utworzono grupę: "+name);
		}
		// The name is recorded whether it was created or updated, so clean() keeps it.
		groupNames.add(name);
	}

	@Override
	public void importUser(String userName, String firstName, String lastName, String password, String email,
			String number, String groups, String positions) {
		if (userExist(userName)) {
			updateUser(userName, firstName, lastName, password, email, 
					number, groups, positions);
			log.debug("Zaimportowano użytkownika: "+userName);
		}else {
			createUser(userName, firstName, lastName, password, email, 
					number, groups, positions);
			log.debug("Utworzono użytkownika: "+userName);
		}
		userNames.add(userName);
	}

	@Override
	public void importOrgUnit(String name, String symbol, String higherOrgUnit, String directorPosition) {
		// Units are matched by symbol, not by name.
		if (ouExist(symbol)) {
			updateOrgUnit(name, symbol, higherOrgUnit, directorPosition);
		}else {
			createOrgUnit(name, symbol, higherOrgUnit, directorPosition);
		}
		ouSymbols.add(symbol);
	}

	@Override
	public void importPosition(String name, String symbol, String higherPosition, String orgUnit, String roles) {
		if (positionExist(symbol)) {
			updatePosition(name, symbol, higherPosition, orgUnit, roles);
		}else {
			createPosition(name, symbol, higherPosition, orgUnit, roles);
		}
		positionSymbols.add(symbol);
	}

	@Override
	public void importPositionsAssotiations(String symbol, String higherPosition) {
		// Only the higher-position link changes here; both ends are looked up by symbol.
		Position p = structService.getPosition(symbol);
		Position hp = structService.getPosition(higherPosition);
		p.setHigherPosition(hp);
		structService.updatePosition(p);
	}

	@Override
	public void importOrgUnitAssotiations(String symbol, String higherOrgUnit, String directorPosition) {
		OrganizationalUnit ou = structService.getOrganizationalUnit(symbol);
		OrganizationalUnit hou = structService.getOrganizationalUnit(higherOrgUnit);
		Position p = structService.getPosition(directorPosition);
		ou.setDirectorPosition(p);
		ou.setHigherOrganizationalUnit(hou);
		structService.updateOrganizationalUnit(ou);
	}

	/**
	 * Overwrites the name, higher position and unit, then sets the roles through addRoles and
	 * detaches any role still on the position whose id is not in the list.
	 */
	protected void updatePosition(String name ,String symbol, String higherPosition, String orgUnit, String roles) {
		Position p = structService.getPosition(symbol);
		Position hp = structService.getPosition(higherPosition);
		p.setName(name);
		p.setHigherPosition(hp);
		OrganizationalUnit ou = structService.getOrganizationalUnit(orgUnit);
		p.setOrganizationalUnit(ou);
		structService.updatePosition(p);
		List<Role> roleList = getRoles(roles);
		addRoles(p, roleList);
		removePositionFromOtherRoles(p.getSymbol(),roleList);
	}
	
	protected void updateUser(String userName, String firstName, String lastName, String password, String email,
			String number, String groups, String positions) {
		User user = userService.getUser(userName);
		user.setEmail(email);
		user.setFirstName(firstName);
		user.setLastName(lastName);
		user.setNumber(number);
		userService.updateUser(user);
		// A blank password leaves the current one unchanged.
		if(StringUtils.isNotBlank(password)){
			this.userService.changeUserPassword(userName, password);
		}
		List<UserGroup> groupList = getGroups(groups);
		// Any failure in the group, position or activation steps is rethrown wrapped in
		// CUFServiceException.
		try {
			// Adding the listed groups and then removing the rest leaves the user in exactly the
			// listed groups that exist. For example, "a;b" for a user in b and c adds a and b and
			// removes c.
			userService.addUserToGroups(userName, toNames(groupList));
			removeUserFromOtherGroups(userName,groupList);
			List<Position> pos = getPositions(positions);
			// Positions follow the same add-then-remove pattern, compared by symbol.
			assignPositionToUser(user, pos);
			removeUserFromOtherPositions(userName, pos);
			// A user named in the import is reactivated if an earlier run deactivated it.
			if (!userService.isActive(userName)) {
				userService.activateUser(userName);
				log.debug("Aktualizacja uzytkownika: "+userName);
			}
		} catch (Exception e) {
			throw new CUFServiceException(e);
		}
	}
	
	protected void updateGroup(String name, String desc) {
		// The group is built from its name rather than loaded, and the description is overwritten
		// with the given value.
		UserGroup ug = new UserGroup(name);
		ug.setDescription(desc);
		try {
			this.userService.updateGroup(ug);
		} catch (GroupNotFoundException e) {
			throw new CUFServiceException(e);
		}
	}
	
	protected void updateOrgUnit(String name, String symbol, String higherOrgUnit, String directorPosition) {
		// Only the name changes here; the higher unit and director position are set by
		// importOrgUnitAssotiations.
		OrganizationalUnit ou = structService.getOrganizationalUnit(symbol);
		ou.setName(name);
		structService.updateOrganizationalUnit(ou);
	}
 	
	protected OrganizationalUnit createOrgUnit(String name, String symbol, String higherOrgUnit, String directorPosition) {
		// The unit is created with only its name and symbol; the links are added later by
		// importOrgUnitAssotiations.
		OrganizationalUnit ou = new OrganizationalUnit(name, symbol);
		structService.createOrganizationalUnit(ou);
		return ou;
	}
	
	protected Position createPosition(String name, String symbol, String higherPosition, String orgUnit, String roles) {
		Position p = new Position(name, symbol);
		Position hp = structService.getPosition(higherPosition);
		p.setHigherPosition(hp);
		OrganizationalUnit ou = structService.getOrganizationalUnit(orgUnit);
		p.setOrganizationalUnit(ou);
		structService.createPosition(p);
		List<Role> roleList = getRoles(roles);
		addRoles(p, roleList);
		return p;
	}
	
	protected void createUser(String userName, String firstName, String lastName, String password, String email,
			String number, String groups, String positions) {
		// getPassword turns a blank password into an empty string.
		User user = new User(userName, getPassword(password));
		user.setEmail(email);
		user.setFirstName(firstName);
		user.setLastName(lastName);
		user.setNumber(number);
		List<UserGroup> groupList = getGroups(groups);
		try {
			// the first group is the user's primary group, the rest are added afterwards
			userService.createUser(user, groupList.isEmpty() ? null : groupList.get(0).getName());
			// For "a;b;c", a becomes the primary group and b and c are added here. With no groups,
			// an empty list is passed.
			userService.addUserToGroups(userName, toNames(groupList.isEmpty() ? groupList : groupList.subList(1, groupList.size())));
			assignPositionToUser(user, getPositions(positions));
			log.debug("Utworzono użytkownika: "+user.getUserName());
		} catch (Exception e) {
			throw new CUFServiceException(e);
		}
	}

	protected void createGroup(String name, String desc) {
		UserGroup ug = new UserGroup(name);
		ug.setDescription(desc);
		createGroup(ug);	
	}
	
	private boolean groupExist(String name) {
		if ((this.userService.getGroup(name)) != null) {
			return true;
		}
		return false;
	}
	
	private boolean userExist(String userName) {
		if ((this.userService.getUser(userName)) != null) {
			return true;
		}
		return false;
	}
	
	private boolean positionExist(String symbol) {
		if ((this.structService.getPosition(symbol)) != null) {
			return true;
		}
		return false;
	}

	private boolean ouExist(String symbol) {
		if ((this.structService.getOrganizationalUnit(symbol)) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Maps null, empty and whitespace-only input to "".
	 */
	private String getPassword(String pass) {
		if (StringUtils.isBlank(pass)) {
			return "";
		}
		return pass;
	}

	private void removeUnusedOus() {
		// Selects every unit whose symbol was not recorded by importOrgUnit.
		DetachedCriteria dc = createNotInCriteria(ouSymbols, "symbol", OrganizationalUnit.class);
		List<OrganizationalUnit> ous = ouFinder.findByCriteria(dc);
		for (OrganizationalUnit ou : ous) {
			ss.deleteOrganizationalUnit(ou.getSymbol());
			log.debug("Usunięto jednostkę organizacyjną: "+ou.getSymbol());
		}
		log.info("Usunięte jednostki organizacyjne: "+ous.size());
	}

	private void removeUnusedPositions() {
		DetachedCriteria dc = createNotInCriteria(positionSymbols, "symbol", Position.class);
		List<Position> pos = positionFinder.findByCriteria(dc);
		for (Position position : pos) {
			ss.deletePosition(position.getSymbol()); 
		}
		log.info("Usunięto stanowiska: "+pos.size());
	}
	
	private void removeUnusedGroups() {
		// Group names recorded by importGroup are kept; every other group is deleted.
		DetachedCriteria dc = createNotInCriteria(groupNames, "name", UserGroup.class);
		// the system group is never removed
		dc.add(Restrictions.ne("name", "SharkGroup"));
		List<UserGroup> groups = groupFinder.findByCriteria(dc);
		for (UserGroup userGroup : groups) {
			try {
				this.userService.deleteGroup(userGroup.getName());
				log.debug("Usunięto grupę: "+userGroup.getName());
			} catch (GroupNotFoundException e) {
				// A group that cannot be found during deletion stops the clean-up with a
				// CUFServiceException.
				throw new CUFServiceException(e);
			}
		}
		log.info("Usunięto grupy: "+groups.size());
	}

	private void removeUnusedUsers() {
		// Selects users whose names were not recorded by importUser.
		DetachedCriteria dc = createNotInCriteria(userNames, "userName", User.class);
		// the administrator account is never removed
		dc.add(Restrictions.ne("userName", "admin"));
		List<User> users = userFinder.findByCriteria(dc, null, null, false);
		for (User user : users) {
			deleteUserIfPossible(user);
		}
		log.info("Usunięto użytkowników: "+users.size());
	}

	/**
	 * Deactivates the user first, so if the delete then fails, the user is still left deactivated.
	 */
	private void deleteUserIfPossible(User user) {
		String userName = user.getUserName();
		try {
			if (user.isActive()) {
				userService.deactivateUser(userName);
				log.debug("Deaktywacja uzytkownika: "+userName);
			}
			userService.deleteUser(userName);
			log.debug("Usuniecie uzytkownika: "+userName);
			
		} catch (Exception e) {
			// The failure is only logged, and the loop goes on with the next user.
			log.warn("Nie można usunąć użytkownika: "+userName+", gdyż posiada on zależności w systemie. Użytkownik pozostał zdezaktywowany.");
		}
	}
	
	/**
	 * Detaches every position of the user whose symbol is not in the given list. The ids are
	 * gathered first and detached after the loop, so the loop does not run over a collection that
	 * the detach calls might change.
	 */
	protected void removeUserFromOtherPositions(String userName, List<Position> pos) {
		User user = userFinder.findByUserName(userName, "positions");
		List<Long> toRemove = new ArrayList<Long>();
		for (Position actual : user.getPositions()) {
			boolean remove = true;
			for (Position position : pos) {
				if (actual.getSymbol().equals(position.getSymbol())) {
					remove = false;
					break;
				}
			}
			if (remove) {
				toRemove.add(actual.getId());
			}
		}
		for (Long id : toRemove) {
			structService.detachPositionFromUser(id);
		}
	}

	
	/**
	 * Same pattern as for positions, but roles are compared by id and detached per position and
	 * role.
	 */
	protected void removePositionFromOtherRoles(String symbol, List<Role> roleList) {
		Position p = structService.getPosition(symbol, "roles");
		List<Long> toRemove = new ArrayList<Long>();
		for (Role actual : p.getRoles()) {
			boolean remove = true;
			for (Role role : roleList) {
				if (actual.getId().equals(role.getId())) {
					remove = false;
					break;
				}
			}
			if (remove) {
				toRemove.add(actual.getId());
			}
		}
		for (Long id : toRemove) {
			rs.detachRole(p.getId(),id);
		}
	}
	
	/**
	 * Groups are compared by name, and all the ones to drop are removed in a single call.
	 */
	protected void removeUserFromOtherGroups(String userName, List<UserGroup> groups) {
		User user = userFinder.findByUserName(userName, "groups");
		List<String> toRemove = new ArrayList<String>();
		for (UserGroup actual : user.getGroups()) {
			boolean remove = true;
			for (UserGroup ug : groups) {
				if (actual.getName().equals(ug.getName())) {
					remove = false;
					break;
				}
			}
			if (remove) {
				toRemove.add(actual.getName());
			}
		}
		userService.removeUserFromGroups(userName, toRemove);
	}
	
	protected List<String> toNames(List<UserGroup> groups) {
		List<String> names = new ArrayList<String>();
		for (UserGroup ug : groups) {
			names.add(ug.getName());
		}
		return names;
	}
	
	@Transactional
	public void assignPositionToUser(User user, List<Position> positions) {
		for (Position position : positions) {
			ss.addPositionToUser(user.getUserName(), position.getId());
		}
	}
	
	/**
	 * Does nothing for a blank password.
	 */
	public void changePassword(String userName, String pass) {
		if(StringUtils.isNotBlank(pass)){
			this.userService.changeUserPassword(userName, pass);
		}
	}
	
	@Transactional
	public void addRoles(Position p, List<Role> roles) {
		rs.detachAllRoles(p.getId());
		for (Role role : roles) {
			this.rs.addRole(p.getId(), role.getId());
		}
	}

	/**
	 * Splits on ";" and looks up each name. Unknown names are skipped silently, and blank input
	 * gives an empty list.
	 */
	private List<UserGroup> getGroups(String sGroups) {
		List<UserGroup> userGroups = new ArrayList<UserGroup>();
		if (StringUtils.isBlank(sGroups)) {
			return userGroups;
		}
		String[] groups = sGroups.split(";");
		for (String groupName : groups) {
			UserGroup ug = userService.getGroup(groupName);
			if (ug != null) {
				userGroups.add(ug);
			}
		}
		return userGroups;
	}
	
	/**
	 * Splits on ";" and adds each symbol's lookup result as returned, without filtering.
	 */
	private List<Position> getPositions(String symbols) {
		List<Position> positionList = new ArrayList<Position>();
		if (StringUtils.isBlank(symbols)) {
			return positionList;
		}
		String[] positions = symbols.split(";");
		for (String symbol : positions) {
			Position p = structService.getPosition(symbol);
			positionList.add(p);
		}
		return positionList;
	}
	
	/**
	 * Unlike groups, an unknown role stops the import, because Assert.notNull throws
	 * IllegalArgumentException.
	 */
	private List<Role> getRoles(String sRoles) {
		List<Role> roles = new ArrayList<Role>();
		if (StringUtils.isBlank(sRoles)) {
			return roles;
		}
		String[] roleIds = sRoles.split(";");
		for (String roleId : roleIds) {
			Role r = roleHelper.getRole(roleId);
			Assert.notNull(r, "Rola nie może być pusta");
			roles.add(r);
		}
		return roles;
	}
	
	/**
	 * Builds criteria for rows whose property is in none of the chunks. For example, 1200 keys
	 * give chunks of 500, 500 and 200, each added as its own NOT IN. An empty set adds no
	 * restriction, so every row of the class matches.
	 */
	private DetachedCriteria createNotInCriteria(Set<String> elements, String propertyName, Class<?> clazz) {
		DetachedCriteria dc = DetachedCriteria.forClass(clazz);
		// the values are split into chunks so that no single IN clause gets too long
		List<List<String>> parts = Lists.partition(Lists.newArrayList(elements), 500);
		for (List<String> part : parts) {
			dc.add(Restrictions.not(Restrictions.in(propertyName, part)));			
		}
		return dc;
	}
	
	/**
	 * These sets are filled by the import methods and read by clean(). They are never cleared, so
	 * keys pile up over the life of the instance.
	 */
	private Set<String> userNames = new HashSet<String>();
	private Set<String> positionSymbols = new HashSet<String>();
	private Set<String> ouSymbols = new HashSet<String>();
	private Set<String> groupNames = new HashSet<String>();
	
	@Override
	public void clean() {
		removeUnusedGroups();
		removeUnusedPositions();
		removeUnusedUsers();
		removeUnusedOus();
	}

	/**
	 * Wraps GroupAlreadyExistException in a CUFServiceException.
	 */
	public void createGroup(UserGroup ug) {
		try {
			this.userService.createGroup(ug);
		} catch (GroupAlreadyExistException e) {
			throw new CUFServiceException(e);
		}
	}
	
}

/*
 * Builds a native SQL user query for a data chooser from option maps, runs it, and returns one
 * page of the rows as string maps. getDataChooserResult reads its options from customKeys (some
 * point to a criteria key that holds the real value) and adds, in order, the select list, joins,
 * where filters, a free-text search and an order by. It then reads the whole result and slices out
 * the page in memory. The total row count is kept per thread, so getDataChooserResultSize returns
 * it only when called after getDataChooserResult on the same thread. setToString renders quoted
 * SQL lists, and creatWhereStatement adds one field comparison per search field.
 */
package com.talrarex.CUF.util.DataChoosers;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.hibernate.query.SimpleQuery;
import com.talrarex.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

@Deprecated
public class UserList {

	/** Standardowy logger klasy */
	public static Logger log = Logger.getLogger(UserList.class);

	/**
	 * Row count of the last getDataChooserResult on the current thread. It starts at 0, so a count
	 * asked for before any fetch on this thread gives 0.
	 */
	private static final ThreadLocal<Integer> size = ThreadLocal.withInitial(() -> 0);

	/**
	 * Metoda zamieniająca Set na String.
	 * 
	 * @param set - set.
	 * @return String
	 */
	public static String setToString(Set<String> set) {
		// Each element is wrapped in single quotes with inner quotes doubled and followed by a
		// comma, e.g. {"a", "O'B"} gives "'a','O''B'". Element order follows HashSet iteration.
		String string = "";
		for (String s : set) {
			string = string + "'" + s.replace("'", "''") + "',";
		}
		// Drops the trailing comma. An empty set leaves the string empty, so substring(0, -1)
		// throws StringIndexOutOfBoundsException; inside getDataChooserResult that lands in the
		// catch and yields null.
		string = string.substring(0, string.length() - 1);
		return string;
	}

	/**
	 * Metoda pobierająca zestaw rekordów.
	 * 
	 * @param startItem - index początkowy.
	 * @param limit - ilość rekordów do pobrania
	 * @param orderProperty - pole sortowane.
	 * @param order - kierunek sortowania
	 * @param criteria - dane kryteriów.
	 * @param customKeys - dodatkowe parametry.
	 * @return List<Map<String, String>>
	 */
	public static List<Map<String, String>> getDataChooserResult(int startItem, int limit, String orderProperty,
			String order, Map<String, String> criteria, Map<String, String> customKeys) {
		log.trace("****************** getDataChooserResult(startItem=" + String.valueOf(startItem) + ", limit="
				+ String.valueOf(limit) + ", orderProperty=" + orderProperty + ", order=" + order
				+ ", criteria, customKeys) ************************");

		// 1 - parameter
		String ouName = customKeys.get("OUVariable");
		// When OUSymbolVariable is set, it names a criteria key and the unit symbols come from
		// that form value. Otherwise the fixed OUSymbol key is used. The OU name below follows the
		// same rule.
		String ouSymbol = customKeys.get("OUSymbolVariable");
		if (Tools.isNullOrEmpty(ouSymbol)) {
			ouSymbol = customKeys.get("OUSymbol");
		} else {
			ouSymbol = criteria.get(ouSymbol);
		}

		if (Tools.isNullOrEmpty(ouName)) {
			ouName = customKeys.get("OUName");
		} else {
			ouName = criteria.get(ouName);
		}

		// 2 - parameter
		boolean subOU = false;
		// Both spellings are accepted and "subOU" wins when both are present. Boolean.valueOf
		// gives true only for "true", ignoring case.
		if (customKeys.containsKey("subOU")) {
			subOU = Boolean.valueOf(customKeys.get("subOU"));
		} else if (customKeys.containsKey("subOu")) {
			subOU = Boolean.valueOf(customKeys.get("subOu"));
		}

		// 3 - parameter
		String roles = customKeys.get("roles");

		// 4 - parameter
		String excludedGroups = customKeys.get("excludedGroups");

		// 5 - parameter
		String excludedUsers = customKeys.get("excludedUsers");

		// 7 - parameter
		String groups = customKeys.get("groups");

		// 8 - parameter
		String filterBy = customKeys.get("filterBy");

		// 9 - parameter
		String sortBy = customKeys.get("sortBy");

		// 10 - parameter
		String sortDirection = customKeys.get("sortDirection");

		// When "true", the select adds the unit name column, and the userOU filter and sort become
		// usable.
		String getOUName = customKeys.get("getOUName");

		List<String> rolesList = null;
		List<String> excludedGroupsList = null;
		List<String> excludedUsersList = null;
		List<String> groupsList = null;
		List<String> filterByList = null;
		List<String> sortByList = null;
		List<String> sortDirList = null;
		List<Map<String, String>> results = null;
		// Free-text search entered by the user. It is only applied when filterBy is also given.
		String key = criteria.get("GetDataChooserContentServlet_parameter_query");
		String query = "";
		String orSql = " or ";
		String comaSql = ", ";
		String dbName = null;
		String objectIdColName = null;
		Transaction tx = null;

		try {
			log.info("subOU:" + subOU);
			log.info("ouName:" + ouName);
			log.info("roles:" + roles);
			log.info("excludedGroups:" + excludedGroups);
			log.info("groups:" + groups);
			log.info("filterBy:" + filterBy);
			log.info("sortBy:" + sortBy);
			log.info("sortDirection:" + sortDirection);
			log.info("getOUName:" + getOUName);

			// Sub-unit lookup needs the unit joins, so it forces the select variant that carries
			// the unit name.
			if (subOU) {
				getOUName = "true";
			}

			results = new ArrayList<Map<String, String>>();

			// The vendor name picks the string concatenation syntax: "+" for MicrosoftSQLServer,
			// "||" for every other vendor.
			dbName = HibernateUtil.getDatabaseVendor().name();
			// Column used to join users to group rows. Quotes are stripped from the configured
			// value, and it falls back to "oid" when unset.
			objectIdColName = Shark.getInstance().getProperties().getProperty("DatabaseManager.ObjectIdColumnName");
			if (Tools.isNullOrEmpty(objectIdColName)) {
				objectIdColName = "oid";
			} else {
				objectIdColName = objectIdColName.replaceAll("[\"]", "");
			}

			// Select part
			if (!Tools.isNullOrEmpty(getOUName) && getOUName.equalsIgnoreCase("true")) {
				if (dbName.equalsIgnoreCase("MicrosoftSQLServer")) {
					query = "select distinct utab.userid as userid, utab.firstname as firstname, utab.lastname as "
							+ "lastname, utab.email as email, (utab.lastname + ' ' + utab.firstname) as realname, "
							+ "otab.organizationalunitname as ouname from usertable as utab LEFT JOIN pm_userposition "
							+ "as upforoutab ON (upforoutab.userid=utab.userid) LEFT JOIN pm_positions as ptab ON "
							+ "(cast(ptab.id as varchar)=upforoutab.positionid) LEFT JOIN pm_organizationalunits as "
							+ "otab ON (cast(otab.id as varchar)=ptab.organizationalunitid) ";
				} else {
					query = "select distinct utab.userid as userid, utab.firstname as firstname, utab.lastname as "
							+ "lastname, utab.email as email, (utab.lastname || ' ' || utab.firstname) as realname, "
							+ "otab.organizationalunitname as ouname from usertable as utab LEFT JOIN pm_userposition "
							+ "as upforoutab ON (upforoutab.userid=utab.userid) LEFT JOIN pm_positions as ptab ON "
							+ "(cast(ptab.id as varchar)=upforoutab.positionid) LEFT JOIN pm_organizationalunits as "
							+ "otab ON (cast(otab.id as varchar)=ptab.organizationalunitid) ";
				}
			} else {
				// Unit joins are needed here because the unit filters further down add conditions
				// on otab.organizationalunitsymbol or otab.organizationalunitname.
				if (subOU || !Tools.isNullOrEmpty(ouSymbol) || !Tools.isNullOrEmpty(ouName)) {
					if (dbName.equalsIgnoreCase("MicrosoftSQLServer")) {
						query = "select distinct utab.userid as userid, utab.firstname as firstname, utab.lastname as "
								+ "lastname, utab.email as email, (utab.lastname + ' ' + utab.firstname) as realname "
								+ "from usertable as utab LEFT JOIN pm_userposition as upforoutab ON "
								+ "(upforoutab.userid=utab.userid) LEFT JOIN pm_positions as ptab ON "
								+ "(cast(ptab.id as varchar)=upforoutab.positionid) LEFT JOIN pm_organizationalunits as "
								+ "otab ON (cast(otab.id as varchar)=ptab.organizationalunitid) ";
					} else {
						query = "select distinct utab.userid as userid, utab.firstname as firstname, utab.lastname as "
								+ "lastname, utab.email as email, (utab.lastname || ' ' || utab.firstname) as realname "
								+ "from usertable as utab LEFT JOIN pm_userposition as upforoutab ON "
								+ "(upforoutab.userid=utab.userid) LEFT JOIN pm_positions as ptab ON "
								+ "(cast(ptab.id as varchar)=upforoutab.positionid) LEFT JOIN pm_organizationalunits as "
								+ "otab ON (cast(otab.id as varchar)=ptab.organizationalunitid) ";
					}
				} else {
					if (dbName.equalsIgnoreCase("MicrosoftSQLServer")) {
						query = "select distinct utab.userid as userid, utab.firstname as firstname, utab.lastname as "
								+ "lastname, utab.email as email, (utab.lastname + ' ' + utab.firstname) as "
								+ "realname from usertable as utab ";
					} else {
						query = "select distinct utab.userid as userid, utab.firstname as firstname, utab.lastname as "
								+ "lastname, utab.email as email, (utab.lastname || ' ' || utab.firstname) as "
								+ "realname from usertable as utab ";
					}
				}
			}

			// Join part
			if (!Tools.isNullOrEmpty(roles)) {
				// Role filtering needs position, position-role and role tables. The role ids are
				// matched later in the where part.
				query += "LEFT JOIN pm_positions as postab ON (postab.userid=utab." + objectIdColName
						+ ") JOIN pm_position_role as rtab ON (postab.id=rtab.positionid) JOIN pm_roles roltab ON "
						+ "(roltab.id=rtab.roleid)";
				// Roles are taken literally from the comma list, with no criteria lookup, unlike
				// groups and users.
				rolesList = Arrays.asList(roles.split(","));
			}

			// Excluded groups take precedence, and groups is ignored when both are set. The
			// excluded path uses LEFT JOIN so users with no group stay listed; the groups path
			// uses inner JOIN so only members remain.
			if (!Tools.isNullOrEmpty(excludedGroups)) {
				query += "LEFT JOIN usergrouptable as ugtab ON (utab." + objectIdColName + "=ugtab.userid) LEFT JOIN grouptable "
						+ "as gtab ON (ugtab.groupid=gtab." + objectIdColName + ") ";

				// The option value is first tried as a criteria key. If the form holds that key,
				// its comma list is used; otherwise the option itself is split as the list.
				if (criteria.containsKey(excludedGroups)) {
					excludedGroupsList = Arrays.asList(criteria.get(excludedGroups).split(","));
				} else {
					excludedGroupsList = Arrays.asList(excludedGroups.split(","));
				}
			} else {
				if (!Tools.isNullOrEmpty(groups)) {
					query += "JOIN usergrouptable as ugtab ON (utab." + objectIdColName + "=ugtab.userid) JOIN "
							+ "grouptable as gtab ON (ugtab.groupid=gtab." + objectIdColName + ") ";
					if (criteria.containsKey(groups)) {
						groupsList = Arrays.asList(criteria.get(groups).split(","));
					} else {
						groupsList = Arrays.asList(groups.split(","));
					}
				}
			}

			// Exclude Users
			if (!Tools.isNullOrEmpty(excludedUsers)) {
				// Same indirection as for groups: a criteria key holding the list, or the literal
				// comma list.
				if (criteria.containsKey(excludedUsers)) {
					excludedUsersList = Arrays.asList(criteria.get(excludedUsers).split(","));
				} else {
					excludedUsersList = Arrays.asList(excludedUsers.split(","));
				}
			}

			// The default administrator is always excluded. This also starts the where clause, so
			// every later filter begins with " and ". If the property is absent, getProperty gives
			// null and the call throws, which ends in a null result.
			String adminUsername = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME")
					.replaceAll("[\"]", "");
			query += "where utab.userid != '" + adminUsername + "'";

			// Filtering by unit symbol takes precedence over filtering by unit name.
			if (!Tools.isNullOrEmpty(ouSymbol)) {
				Set<String> setAllOu = new HashSet<String>();
				String[] ous = ouSymbol.split(",");
				for (String s : ous) {
					setAllOu.add(s);
				}

				if (subOU) {
					Set<String> setOu = new HashSet<String>();
					setOu.addAll(setAllOu);

					// The sub-unit lookups run on the current session inside their own
					// transaction. It is committed after the loop, or rolled back in the catch if
					// still active.
					Session hs = HibernateUtil.getSessionFactory().getCurrentSession();
					tx = hs.beginTransaction();
					List<String> subOuList = null;
					// Collects all descendant units level by level. Each round asks for children
					// of the current frontier that are not yet collected, and stops when a round
					// finds none. Example: A has children B and C, and B has D. Frontier {A} gives
					// {B,C}, then {D}, then nothing, leaving {A,B,C,D}. The not-in guard also
					// stops repeat visits.
					do {
						String qSubOu = "select distinct ou.organizationalunitsymbol as pod from pm_organizationalunits "
								+ "ou join pm_organizationalunits hou on ou.higherorganizationalunitid=cast(hou.id as "
								+ "varchar) where hou.organizationalunitsymbol in (" + setToString(setOu) + ") and "
								+ "ou.organizationalunitsymbol not in (" + setToString(setAllOu) + ") ";

						log.debug("Pobieranie jednostek podrzędnych");
						log.debug("Zapytanie: " + qSubOu);
						subOuList = hs.createSQLQuery(qSubOu).list();
						setOu.clear();
						setOu.addAll(subOuList);
						setAllOu.addAll(setOu);
					} while (!subOuList.isEmpty());
					tx.commit();
				}

				// Restricts to the collected units; without subOU these are just the given
				// symbols.
				query += " and otab.organizationalunitsymbol in (" + setToString(setAllOu) + ")";

			} else {

				// Same collection as above, keyed on unit name instead of unit symbol.
				if (!Tools.isNullOrEmpty(ouName)) {
					Set<String> setAllOu = new HashSet<String>();
					String[] ous = ouName.split(",");
					for (String s : ous) {
						setAllOu.add(s);
					}

					if (subOU) {
						Set<String> setOu = new HashSet<String>();
						setOu.addAll(setAllOu);

						Session hs = HibernateUtil.getSessionFactory().getCurrentSession();
						tx = hs.beginTransaction();
						List<String> subOuList = null;
						do {
							String qSubOu = "select distinct ou.organizationalunitname as pod from "
									+ "pm_organizationalunits ou join pm_organizationalunits hou on "
									+ "ou.higherorganizationalunitid=cast(hou.id as varchar) where hou.organizationalunitname "
									+ "in (" + setToString(setOu) + ") and ou.organizationalunitname not in ("
									+ setToString(setAllOu) + ") ";

							log.debug("Pobieranie jednostek podrzędnych");
							log.debug("Zapytanie: " + qSubOu);
							subOuList = hs.createSQLQuery(qSubOu).list();
							setOu.clear();
							setOu.addAll(subOuList);
							setAllOu.addAll(setOu);
						} while (!subOuList.isEmpty());
						tx.commit();
					}

					query += " and otab.organizationalunitname in (" + setToString(setAllOu) + ")";
				}
			}

			if ((excludedUsersList != null) && (excludedUsersList.size() > 0)) {
				for (String excludedUser : excludedUsersList) {
					// One inequality per excluded user, with single quotes doubled.
					query += " and utab.userid != '" + excludedUser.replace("'", "''") + "'";
				}
			}

			if ((rolesList != null) && (rolesList.size() > 0)) {
				Set<String> setRoles = new HashSet<String>();
				setRoles.addAll(rolesList);

				// Roles are deduplicated through a set before being listed.
				query += " and roltab.roleid in (" + setToString(setRoles) + ") ";
			}

			if ((excludedGroupsList != null) && (excludedGroupsList.size() > 0)) {
				for (String group : excludedGroupsList) {
					// One NOT IN subquery per excluded group, matching that group's id, so a user
					// in any listed group is dropped.
					query += " and utab." + objectIdColName + " not in (select eugtab.userid from usergrouptable as eugtab JOIN grouptable as "
							+ "egtab ON (eugtab.groupid=egtab." + objectIdColName + ") where egtab.groupid = '" + group.replace("'", "''") + "')";
				}
			}

			if ((groupsList != null) && (groupsList.size() > 0)) {
				query += " and gtab.groupid in (" + setToString(new HashSet<String>(groupsList)) + ")";
			}

			// Where
			if ((!Tools.isNullOrEmpty(filterBy)) && (!Tools.isNullOrEmpty(key))) {
				query += " and (";
				filterByList = Arrays.asList(filterBy.split(","));
				key = key.replaceAll("\\\\", "\\\\\\\\");
				key = key.replace("'", "''");
				key = "*" + key + "*";
				for (String oneFilterBy : filterByList) {
					// The real name is matched in both orders, so "Smith John" and "John Smith"
					// both hit.
					if (oneFilterBy.equalsIgnoreCase("userRealName")) {
						if (dbName.equalsIgnoreCase("MicrosoftSQLServer")) {
							query = creatWhereStatement(query, "(utab.lastname + ' ' + utab.firstname)", key, true)
									+ orSql;
							query = creatWhereStatement(query, "(utab.firstname + ' ' + utab.lastname)", key, true)
									+ orSql;
						} else {
							query = creatWhereStatement(query, "(utab.lastname || ' ' || utab.firstname)", key, true)
									+ orSql;
							query = creatWhereStatement(query, "(utab.firstname || ' ' || utab.lastname)", key, true)
									+ orSql;
						}
					} else if (oneFilterBy.equalsIgnoreCase("userOU")) {
						// The unit name is only searchable when its column and joins were
						// selected.
						if ((!Tools.isNullOrEmpty(getOUName)) && (getOUName.equalsIgnoreCase("true"))) {
							query = creatWhereStatement(query, "otab.organizationalunitname", key, true) + orSql;
						}
					} else if (oneFilterBy.equalsIgnoreCase("userSurname")) {
						query = creatWhereStatement(query, "utab.lastname", key, true) + orSql;
					} else if (oneFilterBy.equalsIgnoreCase("userName")) {
						query = creatWhereStatement(query, "utab.firstname", key, true) + orSql;
					} else if (oneFilterBy.equalsIgnoreCase("userId")) {
						query = creatWhereStatement(query, "utab.userid", key, true) + orSql;
					} else if (oneFilterBy.equalsIgnoreCase("userEmail")) {
						query = creatWhereStatement(query, "utab.email", key, true) + orSql;
					}
				}

				// Removes the dangling " or " left by the last added condition.
				if (query.endsWith(orSql)) {
					query = query.substring(0, query.length() - orSql.length());
				}

				query += ")";

				// If no filterBy entry was recognised, nothing was added between the brackets, and
				// the empty " and ()" is removed. E.g. filterBy "foo" gives " and (" + ")", which
				// is then cut off.
				String andBracket = " and ()";
				if (query.endsWith(andBracket)) {
					query = query.substring(0, query.length() - andBracket.length());
				}
			}

			// Order by
			if (!Tools.isNullOrEmpty(sortBy)) {
				// Sort fields and directions pair by position, and missing directions default to
				// asc. E.g. sortBy "userSurname,userName" with sortDirection "desc" gives
				// "utab.lastname desc, utab.firstname asc".
				sortByList = Arrays.asList(sortBy.split(","));
				if (!Tools.isNullOrEmpty(sortDirection)) {
					sortDirList = Arrays.asList(sortDirection.split(","));
				} else {
					sortDirList = new ArrayList<String>();
					for (int i = 0; i < sortByList.size(); i++) {
						sortDirList.add("asc");
					}
				}
				query += " order by ";
				for (int i = 0; i < sortByList.size(); i++) {
					String by = sortByList.get(i);
					String dir = "";
					if ((sortDirList.size() - 1) >= i) {
						dir = sortDirList.get(i);
					} else {
						dir = "asc";
					}
					if (by.equalsIgnoreCase("userRealName")) {
						if (dbName.equalsIgnoreCase("MicrosoftSQLServer")) {
							query += "(utab.lastname + ' ' + utab.firstname) " + dir + comaSql;
						} else {
							query += "(utab.lastname || ' ' || utab.firstname) " + dir + comaSql;
						}
					} else if (by.equalsIgnoreCase("userOU")) {
						if ((!Tools.isNullOrEmpty(getOUName)) && (getOUName.equalsIgnoreCase("true"))) {
							query += "otab.organizationalunitname " + dir + comaSql;
						}
					} else if (by.equalsIgnoreCase("userSurname")) {
						query += "utab.lastname " + dir + comaSql;
					} else if (by.equalsIgnoreCase("userName")) {
						query += "utab.firstname " + dir + comaSql;
					} else if (by.equalsIgnoreCase("userId")) {
						query += "utab.userid " + dir + comaSql;
					} else if (by.equalsIgnoreCase("userEmail")) {
						query += "utab.email " + dir + comaSql;
					}
				}

				// Removes the trailing ", " after the last sort column.
				if (query.endsWith(comaSql)) {
					query = query.substring(0, query.length() - comaSql.length());
				}
			}
			log.info("Zapytanie: " + query);

			// SCALARS
			Map<String, Type> scalars = new HashMap<String, Type>();
			// The scalar names match the select aliases, so each row map is keyed by these
			// aliases. ouname is declared only when that column was selected.
			scalars.put("userid", StandardBasicTypes.STRING);
			scalars.put("firstname", StandardBasicTypes.STRING);
			scalars.put("lastname", StandardBasicTypes.STRING);
			scalars.put("email", StandardBasicTypes.STRING);
			scalars.put("realname", StandardBasicTypes.STRING);
			if (!Tools.isNullOrEmpty(getOUName) && getOUName.equalsIgnoreCase("true")) {
				scalars.put("ouname", StandardBasicTypes.STRING);
			}

			// Wykonanie zapytania
			SimpleQuery simpleQuery = new SimpleQuery(query, scalars);
			// The loop below pages by index over this list, and its size is stored as the total.
			// So the whole result is read here and the page is sliced in memory.
			List<Map<String, Object>> resultList = simpleQuery.list(0, 0);

			if (resultList != null) {
				// When the list is null, the stored count keeps its earlier value for this thread.
				size.set(resultList.size());
			}

			// Copies rows from startItem up to startItem + limit, capped at the total. E.g.
			// startItem 20, limit 10, 25 rows gives rows 20 to 24.
			for (int i = startItem; (i < startItem + limit) && (i < size.get()); i++) {
				Map<String, Object> oneRecord = resultList.get(i);
				String userId = (String) oneRecord.get("userid");
				String userName = (String) oneRecord.get("firstname");
				String userSurname = (String) oneRecord.get("lastname");
				String userEmail = (String) oneRecord.get("email");
				String userRealName = (String) oneRecord.get("realname");

				Map<String, String> oneUserData = new HashMap<String, String>();
				oneUserData.put("userId", userId);
				oneUserData.put("userName", userName);
				oneUserData.put("userSurname", userSurname);
				oneUserData.put("userEmail", userEmail);
				oneUserData.put("userRealName", userRealName);
				// First name then surname, trimmed so a blank part leaves no stray space.
				oneUserData.put("userRealNameReverse", (userName + " " + userSurname).trim());
				if (!Tools.isNullOrEmpty(getOUName) && getOUName.equalsIgnoreCase("true")) {
					String userOU = (String) oneRecord.get("ouname");
					oneUserData.put("userOU", userOU);
				}
				results.add(oneUserData);
			}

		} catch (Exception e) {
			// Any failure, including one from setToString or a missing property, is logged. An
			// active sub-unit transaction is rolled back, and null is returned instead of a list.
			log.error(e.getMessage(), e);
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			return null;
		}

		return results;
	}

	/**
	 * Metoda pobierająca ilość rekordów.
	 * 
	 * @param criteria - dane kryteriów.
	 * @param customKeys - dodatkowe parametry.
	 * @return int
	 */
	public static int getDataChooserResultSize(Map<String, String> criteria, Map<String, String> customKeys) {
		log.trace("****************** getDataChooserResultSize(criteria, customKeys) ************************");
		// No query runs here; criteria and customKeys are ignored and the stored per-thread count
		// is returned.
		return size.get();
	}

	/**
	 * Appends to sQuerry one comparison of sFieldName with sValue and returns the result. A null
	 * or empty value returns the query unchanged. A ';' splits the value into alternatives joined
	 * by OR in parentheses. Values containing '*' or '%' use LIKE with '*' turned into '%', and
	 * others use '='. bUpperCase wraps both sides in the vendor's case-insensitive form, except
	 * for processdefinitions.processdefinitionid, which is compared as given.
	 */
	private static String creatWhereStatement(String sQuerry, String sFieldName, String sValue, boolean bUpperCase) {
		if (sValue == null) {
			sValue = "";
		}

		// Empty check after null was mapped to "".
		if (sValue.compareToIgnoreCase("") == 0) {
			return sQuerry;
		}

		if (sValue.contains(";")) {
			String asValues[] = sValue.split(";");
			StringBuilder sbOrQuery = new StringBuilder();
			for (int i = 0; i < asValues.length; i++) {
				boolean bLikeQuery = false;
				// A part with a wildcard becomes a LIKE pattern. Backslashes in it are doubled
				// before '*' is replaced by '%'.
				if ((asValues[i].indexOf("*") != -1) || (asValues[i].indexOf("%") != -1)) {
					if (asValues[i].matches(".*\\\\.*")) {
						asValues[i] = asValues[i].replaceAll("\\\\", "\\\\\\\\");
					}
					bLikeQuery = true;
					asValues[i] = asValues[i].replace('*', '%');
				}
				if (sbOrQuery.length() > 0) {
					sbOrQuery.append(" OR ");
				}

				// The case-insensitive wrapper is applied only when a field name is given and it
				// is not processdefinitions.processdefinitionid.
				if ((!Tools.isNullOrEmpty(sFieldName))
						&& (sFieldName.compareToIgnoreCase("processdefinitions.processdefinitionid") != 0)) {
					sbOrQuery.append(" ( ");
					if (bUpperCase) {
						sbOrQuery.append(NativeDatabase.getImplementation()
								.getCaseInsensitiveComparisonQueryPart(sFieldName));
					} else {
						sbOrQuery.append(sFieldName);
					}
					if (bLikeQuery) {
						sbOrQuery.append(" LIKE ");
					} else {
						sbOrQuery.append(" = ");
					}
					if (bUpperCase) {
						sbOrQuery.append(NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart(
								"'" + asValues[i] + "'"));
					} else {
						sbOrQuery.append("'" + asValues[i] + "'");
					}
					sbOrQuery.append(" ) ");
				} else {
					// processdefinitionid is compared without case conversion
					sbOrQuery.append(" ( ");
					sbOrQuery.append(sFieldName);
					if (bLikeQuery) {
						sbOrQuery.append(" LIKE ");
					} else {
						sbOrQuery.append(" = ");
					}
					sbOrQuery.append("'" + asValues[i] + "'");
					sbOrQuery.append(" ) ");
				}
			}
			// All alternatives are wrapped in one bracket so the OR stays inside this single
			// condition.
			sQuerry += "( " + sbOrQuery.toString() + " ) ";
		} else {
			// A value with no wildcard is compared with '=', except on
			// processdefinitions.processdefinitionid, which still uses LIKE.
			if ((sValue.indexOf("*") == -1) && (sValue.indexOf("%") == -1)) {
				if ((!Tools.isNullOrEmpty(sFieldName))
						&& (sFieldName.compareToIgnoreCase("processdefinitions.processdefinitionid") != 0)) {
					if (bUpperCase) {
						sQuerry += NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart(sFieldName)
								+ " = "
								+ NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart(
										"'" + sValue + "'");
					} else {
						sQuerry += sFieldName + " = " + "'" + sValue + "'";
					}
				} else {
					// processdefinitionid is compared without case conversion
					sQuerry += sFieldName + " LIKE '" + sValue + "'";
				}
			} else {
				// Wildcard path for a single value: backslashes doubled, '*' mapped to '%', then
				// LIKE.
				if (sValue.matches(".*\\\\.*")) {
					sValue = sValue.replaceAll("\\\\", "\\\\\\\\");
				}
				sValue = sValue.replace('*', '%');

				if ((!Tools.isNullOrEmpty(sFieldName))
						&& (sFieldName.compareToIgnoreCase("processdefinitions.processdefinitionid") != 0)) {
					if (bUpperCase) {
						sQuerry += NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart(sFieldName)
								+ " LIKE "
								+ NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart(
										"'" + sValue + "'");
					} else {
						sQuerry += sFieldName + " LIKE " + "'" + sValue + "'";
					}
				} else {
					// processdefinitionid is compared without case conversion
					sQuerry += sFieldName + " LIKE '" + sValue + "'";
				}
			}
		}
		return sQuerry;
	}
}

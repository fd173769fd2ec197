package com.talrarex.CUF.util.DataChoosers.defs;

/**
 * Definicja data choosera GetUsersWithConditions: uzytkownicy systemu (bez administratora).
 */
public class GetUsersWithConditionsConf {

	/**
	 * Klucze konfiguracji: jednostki organizacyjne po symbolu lub nazwie (OUSymbol, OUName albo nazwy zmiennych
	 * formularza z nimi: OUSymbolVariable, OUVariable) wraz z podrzednymi (subOU), role, grupy, wykluczone grupy i
	 * uzytkownicy (wartosci po przecinku), pola wyszukiwania (filterBy), sortowanie (sortBy, sortDirection) i nazwa
	 * jednostki w wyniku (getOUName)
	 */
	public static final String[] CUSTOM_KEYS = { "OUSymbol", "OUName", "OUSymbolVariable", "OUVariable", "subOU", "roles",
			"groups", "excludedGroups", "excludedUsers", "filterBy", "sortBy", "sortDirection", "getOUName" };

	/** Kryterium: wyszukiwany tekst */
	public static final String QUERY_CRITERIA = "GetDataChooserContentServlet_parameter_query";

	/** Pola wyniku */
	public static final String[] FIELDS = { "userId", "userName", "userSurname", "userEmail", "userRealName",
			"userRealNameReverse", "userOU" };
}

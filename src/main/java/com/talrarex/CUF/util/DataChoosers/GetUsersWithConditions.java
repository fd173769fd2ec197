/*
 * Exposes a deprecated user-selection data chooser, registered with its configuration class
 * through the StandardDataChooser annotation. Each method logs a trace banner and then passes all
 * its arguments unchanged to the matching static method of UserList, so paging, ordering and
 * criteria handling happen there.
 */
package com.talrarex.CUF.util.DataChoosers;

import com.talrarex.CUF.util.DataChoosers.defs.GetUsersWithConditionsConf;
import com.talrarex.util.form.datachooser.DataChooser;
import com.talrarex.util.form.datachooser.StandardDataChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@Deprecated
@StandardDataChooser(conf = GetUsersWithConditionsConf.class)
public class GetUsersWithConditions implements DataChooser {
	/** Standardowy logger klasy */
	public static Logger log = Logger.getLogger(GetUsersWithConditions.class);

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		log.trace("****************** GetUsersWithConditions Data Chooser ************************");
		return UserList.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		log.trace("****************** GetUsersWithConditions Get Size ************************");
		// The count comes from UserList with the same criteria and custom keys as the paged
		// result, so both answers stay consistent.
		return UserList.getDataChooserResultSize(mCriteria, mCustomKeys);
	}
}

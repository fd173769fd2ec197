/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util.form.datachooser;

import java.util.List;
import java.util.Map;

/** A data chooser of the host's forms */
public interface DataChooser {

	List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys);

	int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys);
}

/* Stand-in for AjaxTags (see README, stubs/); not part of CUF. */
package org.ajaxtags.xml;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds the ajax-response XML of name/value items */
public class AjaxXmlBuilder {

	private final Map<String, String> items = new LinkedHashMap<String, String>();

	public AjaxXmlBuilder addItem(String name, String value) {
		// A repeated name replaces its earlier item here; AjaxTags keeps both.
		items.put(name, value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ajax-response><response>");
		for (Map.Entry<String, String> item : items.entrySet()) {
			xml.append("<item><name><![CDATA[").append(item.getKey()).append("]]></name><value><![CDATA[")
					.append(item.getValue()).append("]]></value></item>");
		}
		return xml.append("</response></ajax-response>").toString();
	}
}

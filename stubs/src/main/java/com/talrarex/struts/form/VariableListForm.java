/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.struts.form;

/** A variable of a process form: its id and value, as the form sends them ({"id": ..., "value": ...}) */
public class VariableListForm {

	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
}

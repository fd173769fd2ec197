/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.api.internal.toolagent;

/** A parameter that the tool agent hands to an application */
public class AppParameter {

	public Object the_value;

	public AppParameter(Object value) {
		this.the_value = value;
	}
}

/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.api.client.wfservice;

public class AdminInterface {

	public AdminMisc getAdminMisc() {
		return new AdminMisc();
	}

	public UserGroupAdministration getUserGroupAdministration() {
		return new UserGroupAdministration();
	}

	public ExecutionAdministration getExecutionAdministration() {
		return new ExecutionAdministration();
	}
}

/*
 * Carries the archive service's result of all versions of one document; the array is stored and
 * returned as given.
 */
package com.talrarex.CUF.util.objects;

/**
 * Wszystkie wersje dokumentu, od najnowszej
 */
public class DocumentVersions {

	private PlusWorkflowDocument[] versions;

	public PlusWorkflowDocument[] getVersions() {
		return versions;
	}

	public void setVersions(PlusWorkflowDocument[] versions) {
		this.versions = versions;
	}
}

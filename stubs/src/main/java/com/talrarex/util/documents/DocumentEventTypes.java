/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util.documents;

/** Events of documents on which the actions of their class run */
public class DocumentEventTypes {

	public static final String NEW_DOCUMENT_IN_PROCESS = "NEW_DOCUMENT_IN_PROCESS";
}

/*
 * Holds two independent flags, dynamic and headerless, for a table; both start false and change
 * only through their setters.
 */
package com.talrarex.CUF.util.extension.DocTemplates2Pdf;

public class TableInfo {

	private boolean dynamic;
	private boolean headerless;

	public boolean isDynamic() {
		return dynamic;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	public boolean isHeaderless() {
		return headerless;
	}

	public void setHeaderless(boolean headerless) {
		this.headerless = headerless;
	}
	
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

/** Types of the indexes of document classes */
public enum IndexType {
	TEXT, INTEGER, FLOAT, DATE;

	/** The type of this name (any case); text for an unknown name */
	public static IndexType getType(String name) {
		for (IndexType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return TEXT;
	}
}

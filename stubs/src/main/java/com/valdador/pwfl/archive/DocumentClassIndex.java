/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

/** An index of a document class (pm_docclassindexes) */
public class DocumentClassIndex {

	private Long id;
	private String name;
	private String description;
	private IndexType type = IndexType.TEXT;
	private String values;

	public Long getId() {
		return id;
	}

	void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	IndexType getType() {
		return type;
	}

	public void setType(IndexType type) {
		this.type = type;
	}

	String getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}
}

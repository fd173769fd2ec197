/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** A document class (pm_docclasses) */
@Entity
@Table(name = "pm_docclasses")
public class DocumentClass {

	@Id
	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.administration.structure;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** A role (pm_roles) given to positions; roleId is its text id */
@Entity
@Table(name = "pm_roles")
public class Role {

	@Id
	private Long id;
	@Column(name = "roleid")
	private String roleId;

	public Long getId() {
		return id;
	}
}

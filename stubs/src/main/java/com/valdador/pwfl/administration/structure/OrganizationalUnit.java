/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.administration.structure;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** An organisational unit (pm_organizationalunits); the higher unit and the director position are kept by id */
@Entity
@Table(name = "pm_organizationalunits")
public class OrganizationalUnit {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	@Column(name = "organizationalunitname")
	private String name;
	@Column(name = "organizationalunitsymbol")
	private String symbol;
	@Column(name = "higherorganizationalunitid")
	private String higherOrganizationalUnitId;
	@Column(name = "directorpositionid")
	private String directorPositionId;

	protected OrganizationalUnit() {
	}

	public OrganizationalUnit(String name, String symbol) {
		this.name = name;
		this.symbol = symbol;
	}

	Long getId() {
		return id;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHigherOrganizationalUnit(OrganizationalUnit higher) {
		this.higherOrganizationalUnitId = higher == null ? null : String.valueOf(higher.getId());
	}

	public void setDirectorPosition(Position director) {
		this.directorPositionId = director == null ? null : String.valueOf(director.getId());
	}
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.administration.user.User;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A position (pm_positions) in a unit and under a higher position (kept by id), held by one user
 * (set by StructureService.addPositionToUser); its roles are filled when asked for.
 */
@Entity
@Table(name = "pm_positions")
public class Position {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	private String name;
	private String symbol;
	@Column(name = "organizationalunitid")
	private String organizationalUnitId;
	@Column(name = "higherpositionid")
	private String higherPositionId;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "userid", insertable = false, updatable = false)
	private User user;
	@Transient
	private List<Role> roles = new ArrayList<Role>();

	protected Position() {
	}

	public Position(String name, String symbol) {
		this.name = name;
		this.symbol = symbol;
	}

	public Long getId() {
		return id;
	}

	public String getSymbol() {
		return symbol;
	}

	public User getUser() {
		return user;
	}

	public List<Role> getRoles() {
		return roles;
	}

	void setRoles(List<Role> roles) {
		this.roles = roles;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHigherPosition(Position higher) {
		this.higherPositionId = higher == null ? null : String.valueOf(higher.getId());
	}

	public void setOrganizationalUnit(OrganizationalUnit unit) {
		this.organizationalUnitId = unit == null ? null : String.valueOf(unit.getId());
	}
}

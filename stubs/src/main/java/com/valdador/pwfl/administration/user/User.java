/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.structure.Position;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/** A user of the platform (usertable); positions and groups are filled when a finder is asked to */
@Entity
@Table(name = "usertable")
public class User {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "oid")
	private Long id;
	@Column(name = "userid")
	private String userName;
	@Column(name = "passwd")
	private String password;
	private String firstName;
	private String lastName;
	private String email;
	private String number;
	private boolean active = true;
	@Transient
	private List<Position> positions = new ArrayList<Position>();
	@Transient
	private List<UserGroup> groups = new ArrayList<UserGroup>();

	protected User() {
	}

	public User(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isActive() {
		return active;
	}

	public List<Position> getPositions() {
		return positions;
	}

	void setPositions(List<Position> positions) {
		this.positions = positions;
	}

	public List<UserGroup> getGroups() {
		return groups;
	}

	void setGroups(List<UserGroup> groups) {
		this.groups = groups;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}

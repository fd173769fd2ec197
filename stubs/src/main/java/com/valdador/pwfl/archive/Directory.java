/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** A directory on a device of the archive (pm_directories) */
@Entity
@Table(name = "pm_directories")
public class Directory {

	@Id
	private Long id;
	private String name;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "deviceid")
	private Device device;
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** A storage device of the archive (pm_devices) */
@Entity
@Table(name = "pm_devices")
public class Device {

	@Id
	private Long id;
	private String name;
}

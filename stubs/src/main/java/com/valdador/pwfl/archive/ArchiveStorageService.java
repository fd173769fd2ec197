/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import com.talrarex.standin.Db;
import com.talrarex.standin.Orm;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.springframework.stereotype.Service;

/** Devices and directories of the archive */
@Service
public class ArchiveStorageService {

	/** The device of this name or null */
	public Device getDevice(String name) {
		return Orm.byProperty(Device.class, "name", name);
	}

	public List<Directory> findDirectoriesByCriteria(DetachedCriteria criteria) {
		return Orm.list(criteria);
	}

	/** The device of the directory of the document class, or null */
	public Device getDeviceForDocumentClass(Long docClassId, String[] options) {
		Object deviceId = Db.value(null, "select d.deviceid from pm_docclasses c join pm_directories d on d.id=c.directoryid"
				+ " where c.id=?", docClassId);
		return deviceId == null ? null : Orm.byProperty(Device.class, "id", ((Number) deviceId).longValue());
	}
}

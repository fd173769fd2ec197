/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.archive;

import com.talrarex.standin.Db;

import org.springframework.stereotype.Service;

@Service
public class LinkService {

	/** The link of this name or null */
	public Link getByName(String name) {
		Object found = Db.value(null, "select name from pm_links where name=?", name);
		return found == null ? null : new Link(name);
	}
}

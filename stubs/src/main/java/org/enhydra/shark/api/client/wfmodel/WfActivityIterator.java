/* Stand-in for the Shark workflow engine (see README, stubs/); not part of CUF. */
package org.enhydra.shark.api.client.wfmodel;

import java.util.Iterator;
import java.util.List;

import org.enhydra.shark.api.SharkTransaction;

public class WfActivityIterator {

	private final List<WfActivity> activities;
	private final Iterator<WfActivity> next;

	public WfActivityIterator(List<WfActivity> activities) {
		this.activities = activities;
		this.next = activities.iterator();
	}

	public int how_many(SharkTransaction transaction) {
		return activities.size();
	}

	public WfActivity get_next_object(SharkTransaction transaction) {
		return next.next();
	}
}

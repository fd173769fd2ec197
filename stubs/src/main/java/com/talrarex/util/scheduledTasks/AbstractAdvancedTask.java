/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util.scheduledTasks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Base of the scheduler's tasks: the task log that the scheduler shows */
public abstract class AbstractAdvancedTask {

	protected Logger taskLog = LoggerFactory.getLogger("ScheduledTask");
}

/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.workflow.process;

import com.talrarex.standin.Engine;

import java.util.Map;

import org.springframework.stereotype.Service;

/** Processes of the platform */
@Service
public class ProcessService {

	/** The variables of the process (id -> value) */
	public Map<String, Object> getProcessContext(String processId) {
		return Engine.processContext(null, processId);
	}
}

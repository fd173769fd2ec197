package com.talrarex.CUF.util.extension;

/**
 * Stany zadan Sharka i ich kody liczbowe z kolumny activities.state (otwarte ponizej 1000006).
 */
public enum ActivityState {

	OPEN_RUNNING("open.running", 1000001),
	OPEN_NOT_RUNNING_NOT_STARTED("open.not_running.not_started", 1000003),
	OPEN_NOT_RUNNING_SUSPENDED("open.not_running.suspended", 1000005),
	CLOSED_COMPLETED("closed.completed", 1000007),
	CLOSED_TERMINATED("closed.terminated", 1000009),
	CLOSED_ABORTED("closed.aborted", 1000011);

	private final String name;
	private final long code;

	private ActivityState(String name, long code) {
		this.name = name;
		this.code = code;
	}

	/**
	 * @param state nazwa stanu Sharka, np. open.running
	 * @return kod stanu lub -1, gdy stan jest nieznany
	 */
	public static long fromString(String state) {
		for (ActivityState s : values()) {
			if (s.name.equals(state)) {
				return s.code;
			}
		}
		return -1;
	}
}

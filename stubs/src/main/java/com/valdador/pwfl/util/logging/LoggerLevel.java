/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.util.logging;

/** Logging levels, from the lowest */
public enum LoggerLevel {
	TRACE, DEBUG, INFO, WARN, ERROR
}

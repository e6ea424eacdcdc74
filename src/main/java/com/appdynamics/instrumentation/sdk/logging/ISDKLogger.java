package com.appdynamics.instrumentation.sdk.logging;

/**
 * A logger can be used by a plugin to write arbitrary information to an agent log file
 *
 */
public interface ISDKLogger {
	/**
	 * Write trace message in agent log
	 *
	 * @param msg entry to be made into log
	 */
	void trace(String msg);

	/**
	 * Write trace message in agent log
	 *
	 * @param msg entry to be made into log
	 * @param t   Throwable with stack trace
	 */
	void trace(String msg, Throwable t);

	/**
	 * Write debug message in agent log
	 *
	 * @param msg entry to be made into log
	 */
	void debug(String msg);

	/**
	 * Write debug message in agent log
	 *
	 * @param msg entry to be made into log
	 * @param t   Throwable with stack trace
	 */
	void debug(String msg, Throwable t);

	/**
	 * Write info message in agent log
	 *
	 * @param msg entry to be made into log
	 */
	void info(String msg);

	/**
	 * Write info message in agent log
	 *
	 * @param msg entry to be made into log
	 * @param t   Throwable with stack trace
	 */
	void info(String msg, Throwable t);

	/**
	 * Write warn message in agent log
	 *
	 * @param msg entry to be made into log
	 */
	void warn(String msg);

	/**
	 * Write warn message in agent log
	 *
	 * @param msg entry to be made into log
	 * @param t   Throwable with stack trace
	 */
	void warn(String msg, Throwable t);

	/**
	 * Write error message in agent log
	 *
	 * @param msg entry to be made into log
	 */
	void error(String msg);

	/**
	 * Write error message in agent log
	 *
	 * @param msg entry to be made into log
	 * @param t   Throwable with stack trace
	 */
	void error(String msg, Throwable t);

	/**
	 * Write fatal message in agent log
	 *
	 * @param msg entry to be made into log
	 */
	void fatal(String msg);

	/**
	 * Write fatal message in agent log
	 *
	 * @param msg entry to be made into log
	 * @param t   Throwable with stack trace
	 */
	void fatal(String msg, Throwable t);

	/**
	 * @return true if trace message writing is enabled
	 */
	boolean isTraceEnabled();

	/**
	 * @return true if debug message writing is enabled
	 */
	boolean isDebugEnabled();

	/**
	 * @return true if info message writing is enabled
	 */
	boolean isInfoEnabled();
}

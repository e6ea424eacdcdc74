/*
 * Logging sink with a plain-message form and a form that also carries the exception.
 */
package com.fenvetra.ee.controller.config.xml;

public interface ILoggerWrapper {
	public abstract void log(String message);

	public abstract void log(String message, Exception exception);
}

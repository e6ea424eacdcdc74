package com.fenvetra.ee.controller.config.xml;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends the translators' log messages to a java.util.logging logger: plain messages at INFO,
 * messages with an exception at WARNING together with the exception.
 */
public class JULWrapper implements ILoggerWrapper {

	private final Logger logger;

	public JULWrapper(Logger logger) {
		this.logger = logger;
	}

	@Override
	public void log(String message) {
		logger.log(Level.INFO, message);
	}

	@Override
	public void log(String message, Exception exception) {
		logger.log(Level.WARNING, message, exception);
	}
}

package com.fenvetra.ee.controller.config.xml;

import org.apache.log4j.Logger;

/**
 * Sends the translators' log messages to a log4j logger: plain messages at INFO, messages with an
 * exception at WARN together with the exception.
 */
public class JULLog4jWrapper implements ILoggerWrapper {

	private final Logger logger;

	public JULLog4jWrapper(Logger logger) {
		this.logger = logger;
	}

	@Override
	public void log(String message) {
		logger.info(message);
	}

	@Override
	public void log(String message, Exception exception) {
		logger.warn(message, exception);
	}
}

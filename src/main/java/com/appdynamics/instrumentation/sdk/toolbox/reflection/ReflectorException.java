package com.appdynamics.instrumentation.sdk.toolbox.reflection;

/**
 * A ReflectorException wraps any exception that occures when
 * a plugin executes the Reflection API
 */
public class ReflectorException extends Exception {
	/**
	 * There is only a wrapping constructor, so the cause supplies the detail message whenever it
	 * is non-null.
	 */
	public ReflectorException(Exception e) {
		super(e);
	}
}

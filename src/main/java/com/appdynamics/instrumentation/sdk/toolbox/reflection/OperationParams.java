package com.appdynamics.instrumentation.sdk.toolbox.reflection;

/**
 * A wrapper for parameters to be passed onto a reflector
 */
public interface OperationParams {
	/**
	 * Get a parameter
	 *
	 * @param index the index of the argument
	 * @return an Object representing and array with the operation and the arguments for the operation
	 */
	Object[] get(int index);

	/**
	 * Set an argument for this Reflector operation.
	 *
	 * @param index the index of the argument
	 * @param arg   the value of the argument
	 * @return the previous value if any of the argument
	 */
	Object set(int index, Object arg);
}

package com.appdynamics.instrumentation.sdk.toolbox.reflection;

/**
 * Use a Reflector to dynamically invoke methods, access fields and instantiate objects.
 * Build up a Reflector using a ReflectionBuilder
 *
 * @see IReflectionBuilder
 */
public interface IReflector {
	/**
	 * Execute a dynamic reflection operation.
	 * All exceptions are wrapped in {@link ReflectorException}
	 *
	 * @param classLoader  The class loader used for the dynamic reflective call.
	 * @param targetObject The target object of the dynamic reflective call.
	 * @param arguments    The arguments to be used in the dynamic reflective call.
	 * @param <E>          The type of the final result of the dynamic operation
	 * @return result of the dynamic evaluation
	 * @throws ReflectorException if there is an exception in the execution
	 */
	<E> E execute(ClassLoader classLoader, Object targetObject, Object[]... arguments) throws ReflectorException;

	/**
	 * Execute a dynamic reflection operation.
	 * All exceptions are wrapped in {@link ReflectorException}
	 *
	 * @param classLoader  The class loader used for the dynamic reflective call.
	 * @param targetObject The target Object of the dynamic reflective call.
	 * @param op           The operation Parameters used for running this dynamic Reflector
	 * @param <E>          The type of the final result of the dynamic operation
	 * @return result of the dynamic evaluation
	 * @throws ReflectorException if there is an exception in the execution
	 */
	<E> E execute(ClassLoader classLoader, Object targetObject, OperationParams op) throws ReflectorException;
}

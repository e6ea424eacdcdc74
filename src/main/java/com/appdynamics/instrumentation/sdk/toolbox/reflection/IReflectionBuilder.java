package com.appdynamics.instrumentation.sdk.toolbox.reflection;

/**
 * Use the ReflectionBuilder's (fluent) interface to create the specific series of reflective operations needed.
 *
 * @see IReflector
 */
public interface IReflectionBuilder {
	/**
	 * Load a class
	 *
	 * @param className fully qualified name of the class to load
	 * @return {@link IReflectionBuilder}
	 */
	IReflectionBuilder loadClass(String className);

	/**
	 * Instantiate a new object given a class and parameters to its constructor.
	 *
	 * @param className      class to be loaded fully qualified
	 * @param parameterTypes parameter types fully qualified
	 * @return {@link IReflectionBuilder}
	 */
	IReflectionBuilder createObject(String className, String... parameterTypes);

	/**
	 * Invoke a static method
	 *
	 * @param methodName     name of the method to invoke
	 * @param useCustomLoader use the custom plugin classloader
	 * @param parameterTypes parameter types fully qualified
	 * @return {@link IReflectionBuilder}
	 */
	IReflectionBuilder invokeStaticMethod(String methodName, boolean useCustomLoader, String... parameterTypes);

	/**
	 * Invoke a method.
	 *
	 * @param methodName     name of the method to invoke
	 * @param useCustomLoader use the custom plugin classloader
	 * @param parameterTypes parameter types fully qualified
	 * @return ReflectionBuilder interface
	 */
	IReflectionBuilder invokeInstanceMethod(String methodName, boolean useCustomLoader, String... parameterTypes);

	/**
	 * Access a field.
	 *
	 * @param fieldName name of field to be fetched
	 * @param deepMatch use deepMatch when looking for field
	 * @return {@link IReflectionBuilder}
	 */
	IReflectionBuilder accessFieldValue(String fieldName, boolean deepMatch);

	/**
	 * Use to terminate a definition of a chain of reflection actions.
	 *
	 * @return created chain of reflection actions
	 */
	IReflector build();
}

package com.appdynamics.instrumentation.sdk.template;

import com.appdynamics.instrumentation.sdk.AOutOfProcessCorrelator;
import com.appdynamics.instrumentation.sdk.contexts.ISDKUserContext;
import com.appdynamics.instrumentation.sdk.toolbox.reflection.ReflectorException;

/**
 * A AEntry can be used to start, continue or filter a Business Transaction
 *
 */
public abstract class AEntry extends AOutOfProcessCorrelator {

	/**
	 * @param invokedObject Object on which the intercepted method was invoked. May be null.
	 * @param className     Name of the class in which the intercepted method is defined
	 * @param methodName    Name of the instrumented method
	 * @param paramValues   An array of any parameters to the method. May be the empty array if the method takes no arguments.
	 *                      Arguments values must not be modified.
	 * @param userContext   {@link ISDKUserContext} for this method call
	 * @return the unmarshalled transaction context
	 * @throws ReflectorException if any calls with {@link IReflector} fail
	 */
	public abstract String unmarshalTransactionContext(Object invokedObject,
													   String className,
													   String methodName,
													   Object[] paramValues,
													   ISDKUserContext userContext) throws ReflectorException;

	/**
	 * @param invokedObject Object on which the intercepted method was invoked. May be null.
	 * @param className     Name of the class in which the intercepted method is defined
	 * @param methodName    Name of the instrumented method
	 * @param paramValues   An array of any parameters to the method. May be the empty array if the method takes no arguments.
	 *                      Arguments values must not be modified.
	 * @param userContext   {@link ISDKUserContext} for this method call
	 * @return An exact name for a business transaction if you do not want to use the default naming rules
	 * @throws ReflectorException if any calls with {@link IReflector} fail
	 */
	public abstract String getBusinessTransactionName(Object invokedObject,
													  String className,
													  String methodName,
													  Object[] paramValues,
													  ISDKUserContext userContext) throws ReflectorException;
}

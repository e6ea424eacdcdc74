package com.appdynamics.instrumentation.sdk.template;

import com.appdynamics.instrumentation.sdk.ASDKPlugin;
import com.appdynamics.instrumentation.sdk.contexts.ISDKMetricContext;
import com.appdynamics.instrumentation.sdk.toolbox.reflection.ReflectorException;

/**
 * A template for plugins that record metrics from an intercepted method. storeMetrics receives the
 * same call details as the other templates and writes into an ISDKMetricContext. paramValues must
 * not be modified.
 */
public abstract class AInfoPoint extends ASDKPlugin {
	/**
	 * Store metrics for the time interval
	 *
	 * @param invokedObject   Object on which the intercepted method was invoked. May be null.
	 * @param className       Name of the class in which the intercepted method is defined
	 * @param methodName      Name of the instrumented method
	 * @param paramValues     An array of any parameters to the method. May be the empty array if the method takes no arguments.
	 *                        Arguments values must not be modified.
	 * @param thrownException The exception thrown by the call, if the call ends with an exception. Else, null.
	 * @param returnValue     Value being returned by the instrumented method call. The type is unknown,
	 *                        may even be the wrong type and need to be checked.
	 *                        Use null if the method is void or if the method throws an exception.
	 * @param metricContext   ISDKMetricContext for the plugin
	 * @throws ReflectorException if any calls with {@link IReflector} fail
	 */
	public abstract void storeMetrics(Object invokedObject,
									  String className, String methodName,
									  Object[] paramValues,
									  Throwable thrownException,
									  Object returnValue,
									  ISDKMetricContext metricContext) throws ReflectorException;
}

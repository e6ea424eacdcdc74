package com.appdynamics.instrumentation.sdk.template;

import com.appdynamics.instrumentation.sdk.ASDKPlugin;
import com.appdynamics.instrumentation.sdk.contexts.ISDKDataContext;
import com.appdynamics.instrumentation.sdk.toolbox.reflection.ReflectorException;

/**
 * Collects data from an intercepted method for transaction snapshots and analytics.
 *
 */
public abstract class ADataCollector extends ASDKPlugin {
	/**
	 * If set, data will be added to transaction snapshots
	 *
	 * @return boolean
	 */
	public abstract boolean addToSnapshot();

	/**
	 * If set, data will be added to analytics
	 *
	 * @return boolean
	 */
	public abstract boolean addToAnalytics();

	/**
	 * Store data collected from the intercepted method
	 *
	 * @param invokedObject   Object on which the intercepted method was invoked. May be null.
	 * @param className       Name of the class in which the intercepted method is defined.
	 * @param methodName      Name of the instrumented method.
	 * @param paramValues     An array of any parameters to the method. May be the empty array if the method takes no arguments.
	 *                        Arguments values must not be modified.
	 * @param thrownException The exception thrown by the call, if the call ends with an exception. Else, null.
	 * @param returnValue     Value being returned by the instrumented method call.
	 * @param rumContext      {@link ISDKDataContext} for this data collection
	 * @throws ReflectorException if any calls with {@link IReflector} fail
	 */
	public abstract void storeData(Object invokedObject, String className, String methodName, Object[] paramValues, Throwable thrownException, Object returnValue, ISDKDataContext rumContext) throws ReflectorException;
}

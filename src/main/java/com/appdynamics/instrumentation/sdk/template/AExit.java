package com.appdynamics.instrumentation.sdk.template;

import com.appdynamics.instrumentation.sdk.AOutOfProcessCorrelator;
import com.appdynamics.instrumentation.sdk.contexts.ISDKDataContext;
import com.appdynamics.instrumentation.sdk.contexts.ISDKUserContext;
import com.appdynamics.instrumentation.sdk.toolbox.reflection.ReflectorException;

import java.util.Map;

/**
 * A AExit can be used to identify, correlate and resolve an outbound transaction.
 *
 */
public abstract class AExit extends AOutOfProcessCorrelator {

	/**
	 * Correlate the exit call to create a link between the different tiers
	 *
	 * @param correlationHeader header to be used to correlate across different processes
	 * @param invokedObject     Object on which the intercepted method was invoked. May be null.
	 * @param className         Name of the class in which the intercepted method is defined
	 * @param methodName        Name of the instrumented method
	 * @param paramValues       An array of any parameters to the method. May be the empty array if the method takes no arguments.
	 *                          Arguments values must not be modified.
	 * @param thrownException   The exception thrown by the call, if the call ends with an exception. Else, null.
	 * @param returnValue       Value being returned by the instrumented method call. The type is unknown,
	 *                          may even be the wrong type and need to be checked.
	 *                          Use null if the method is void or if the method throws an exception.
	 * @param userContext       {@link ISDKUserContext} for this method call.
	 * @throws ReflectorException if any calls with {@link IReflector} fail
	 */
	public abstract void marshalTransactionContext(String correlationHeader,
												   Object invokedObject,
												   String className,
												   String methodName,
												   Object[] paramValues,
												   Throwable thrownException,
												   Object returnValue,
												   ISDKUserContext userContext) throws ReflectorException;

	/**
	 * Identify the backend being called.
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
	 * @param userContext     {@link ISDKUserContext} for this method call.
	 * @return A map of String name,String value pairs of "staticProperties" specifying what the backend is.
	 * @throws ReflectorException if any calls with {@link IReflector} fail
	 */
	public abstract Map<String, String> identifyBackend(Object invokedObject,
														String className,
														String methodName,
														Object[] paramValues,
														Throwable thrownException,
														Object returnValue,
														ISDKUserContext userContext) throws ReflectorException;

	/**
	 * @return whether the backend resolves to a node; true unless overridden
	 */
	public boolean resolveToNode() {
		// The default is true, so unless a subclass overrides this, the identified backend
		// resolves to a node.
		return true;
	}

	/**
	 * @return whether the backend should be identified on method end; false unless overridden
	 */
	public boolean identifyOnEnd() {
		// The default is false, so the backend is not identified on method end unless a subclass
		// overrides this. Plugins that need thrownException or returnValue to name the backend
		// would return true.
		return false;
	}

	/**
	 * A method to store data to be passed to transaction snapshots. Does nothing by default.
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
	 * @param userContext     {@link ISDKUserContext} for this method call.
	 * @param dataContext     ISDKDataContext for this method call
	 * @throws ReflectorException if any calls with {@link IReflector} fail
	 */
	public void addSnapshotData(Object invokedObject,
								String className,
								String methodName,
								Object[] paramValues,
								Throwable thrownException,
								Object returnValue,
								ISDKUserContext userContext,
								ISDKDataContext dataContext) throws ReflectorException {
	}
}

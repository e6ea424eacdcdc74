package com.appdynamics.instrumentation.sdk.template;

import com.appdynamics.instrumentation.sdk.ASDKPlugin;

/**
 * A GenericInterceptor can be used to intercept any arbitrary method
 *
 */
public abstract class AGenericInterceptor extends ASDKPlugin {

	/**
	 * Called to perform additional processing to the instrumented method.
	 * Should not consume substantial CPU time. If the result takes CPU time to be produced,
	 * consider doing work in the {@link #onMethodEnd(Object, Object, String, String, Object[], Throwable, Object)} method
	 * Can return an object "state" to be used by onMethodEnd, if necessary.
	 *
	 * @param invokedObject Object on which the intercepted method was invoked. May be null.
	 * @param className     Name of the class in which the intercepted method is defined.
	 * @param methodName    Name of the instrumented method.
	 * @param paramValues   An array of any parameters to the method. May be the empty array if the method takes no arguments.
	 *                      Arguments values must not be modified.
	 * @return "State" object to be passed to {@link #onMethodEnd(Object, Object, String, String, Object[], Throwable, Object)},
	 * return null if no state to be passed
	 */
	public abstract Object onMethodBegin(Object invokedObject, String className, String methodName, Object[] paramValues);

	/**
	 * Called when the instrumented method exits.
	 * Should not consume substantial CPU time.
	 *
	 * @param state           Any state that was returned from the onMethodBegin call.
	 * @param invokedObject   Object on which the intercepted method was invoked. May be null.
	 * @param className       Name of the class in which the intercepted method is defined.
	 * @param methodName      Name of the instrumented method.
	 * @param paramValues     An array of any parameters to the method. May be the empty array if the method takes no arguments.
	 *                        Arguments values must not be modified.
	 * @param thrownException The exception thrown by the call, if the call ends with an exception. Else, null.
	 * @param returnValue     Value being returned by the instrumented method call. The type is unknown,
	 *                        may even be the wrong type and need to be checked.
	 *                        Use null if the method is void or if the method throws an exception.
	 */
	public abstract void onMethodEnd(Object state, Object invokedObject, String className, String methodName, Object[] paramValues, Throwable thrownException, Object returnValue);

	/**
	 * Assign a custom Id to this plugin.
	 * Default behavior is to return -1
	 *
	 * @return custom Id
	 */
	public int getInterceptorId() {
		// -1 is the value every interceptor reports when it has no custom Id. Subclasses override
		// this to give a distinct Id.
		return -1;
	}
}

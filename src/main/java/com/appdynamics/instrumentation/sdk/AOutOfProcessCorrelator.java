package com.appdynamics.instrumentation.sdk;

/**
 * Plugin that also reports whether transaction correlation applies. Subclasses decide both flags,
 * and the docs below say when each flag is consulted.
 */
public abstract class AOutOfProcessCorrelator extends ASDKPlugin{
	
	/**
	 * Indicates whether correlation is enabled or not. 
	 * If correlation has been enabled, then - 
	 * 1. Method exit transaction correlation should occur for exit calls.
	 * 2. Method exit transaction correlation should occur for entry calls, after each invocation of {@link ASDKPlugin#getBusinessTransactionName()}. 
	 *    The exit properties of the first invocation of {@link ASDKPlugin#getBusinessTransactionName()} should be used.
	 */
	public abstract boolean isCorrelationEnabled();

	/**
	 * Indicates whether correlation is enabled (returns true)or not (returns false) for the exit call that 
	 * originates from within {@link ASDKPlugin#onMethodBegin(Object, String, Object[])}.
	 * This method is invoked after each invocation of {@link ASDKPlugin#getMethodName()}.
	 */
	public abstract boolean isCorrelationEnabledForOnMethodBegin();
}

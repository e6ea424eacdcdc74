package com.appdynamics.instrumentation.sdk.template;

import com.appdynamics.instrumentation.sdk.ASDKPlugin;
import com.appdynamics.instrumentation.sdk.contexts.ISDKDataContext;
import com.appdynamics.instrumentation.sdk.toolbox.reflection.ReflectorException;

/**
 * Used to add transaction snapshot/analytics data.
 *
 */
public abstract class AMidDataCollector extends ASDKPlugin {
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
     * @param invokedObject Object on which the intercepted method was invoked. May be null.
     * @param className     Name of the class in which the intercepted method is defined.
     * @param methodName    Name of the instrumented method.
     * @param paramValues   An array of any parameters to the method. May be the empty array if the method takes no arguments.
     * @param stepValues    All the steps produced by the previous MidDataCollectors.
     * @param stepIndex     This {@link AMidDataCollector}'s stepIndex. Used to get data from the previous {@link AMidDataCollector}.
     * @param dataContext   ISDKDataContext for collecting data
     * @throws ReflectorException if any calls with {@link IReflector} fail
     */
    public abstract void storeData(Object invokedObject, String className, String methodName, Object[] paramValues, Object stepValues[], int stepIndex, ISDKDataContext dataContext) throws ReflectorException;
}

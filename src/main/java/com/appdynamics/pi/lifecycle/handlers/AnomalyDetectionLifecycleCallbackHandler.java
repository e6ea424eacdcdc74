/*
 * Hook called before deletion, given the deleted class and the application ids.
 */
package com.appdynamics.pi.lifecycle.handlers;

import java.util.Set;

public interface AnomalyDetectionLifecycleCallbackHandler {

    void onBeforeDelete(Class<?> clazz, Set<Long> appIds);
}

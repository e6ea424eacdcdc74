/*
 * Lifecycle contract with a shutdown and an analytics reset.
 */
package com.appdynamics.trackingservice.api;

public interface TrackingService {

    void shutdown();

    void resetAnalytics();
}

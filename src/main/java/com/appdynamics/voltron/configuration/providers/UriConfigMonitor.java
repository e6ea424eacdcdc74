package com.appdynamics.voltron.configuration.providers;

/**
 * Watches the configuration documents at the monitored URIs.
 */
public interface UriConfigMonitor {

    /**
     * Reads every monitored document now and publishes those whose content changed since the
     * last read.
     */
    void refresh();
}

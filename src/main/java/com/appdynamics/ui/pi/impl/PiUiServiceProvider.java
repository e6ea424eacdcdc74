package com.appdynamics.ui.pi.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * The anomaly detection UI REST services to register with the UI application. Anomaly detection
 * is configured through the controller REST resource (/config/anomalydetect), so no UI service of
 * its own is registered here.
 */
public class PiUiServiceProvider {

    public List<Class<?>> getPiUiServiceProviders() {
        return new ArrayList<Class<?>>();
    }
}

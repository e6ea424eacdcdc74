package com.appdynamics.metricbrowser.api;

public interface MetricBrowserControllerFacade {
}

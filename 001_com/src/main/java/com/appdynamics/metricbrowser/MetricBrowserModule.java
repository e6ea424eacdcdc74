package com.appdynamics.metricbrowser;

public class MetricBrowserModule {

}

package com.appdynamics.metricbrowser.api;

public class IMetricBrowserFilter {
}

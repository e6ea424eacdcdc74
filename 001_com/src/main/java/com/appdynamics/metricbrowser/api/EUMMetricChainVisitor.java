package com.appdynamics.metricbrowser.api;

public class EUMMetricChainVisitor {
}

package com.appdynamics.metricbrowser.event;

public class ADDMetricTreeEvent {
}

package com.appdynamics.metricbrowser.event;

public class CustomExitPointDefMetricTreeEvent {
}

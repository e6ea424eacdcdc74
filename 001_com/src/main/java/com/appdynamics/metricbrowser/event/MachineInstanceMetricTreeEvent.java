package com.appdynamics.metricbrowser.event;

public class MachineInstanceMetricTreeEvent {
}

package com.appdynamics.metricbrowser.constant;

public class MobileApplicationMetricTreeEvent {

}

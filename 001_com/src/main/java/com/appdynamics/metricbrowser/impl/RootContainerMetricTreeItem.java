package com.appdynamics.metricbrowser.impl;

public class RootContainerMetricTreeItem {
    private Object type;

    public Object getType() {
        return type;
    }
}

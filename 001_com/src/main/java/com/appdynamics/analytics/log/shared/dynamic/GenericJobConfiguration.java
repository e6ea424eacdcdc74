package com.appdynamics.analytics.log.shared.dynamic;

public class GenericJobConfiguration {

    private Object version;

    public Object getVersion() {
        return version;
    }
}

package com.appdynamics.analytics.shared.rest.client.utils;

public class ResponseObjectIterable<T> {

    private String onlyElementAndClose;

    public String getOnlyElementAndClose() {
        return onlyElementAndClose;
    }
}

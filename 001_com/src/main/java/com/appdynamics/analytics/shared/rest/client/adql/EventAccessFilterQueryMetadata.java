package com.appdynamics.analytics.shared.rest.client.adql;

public class EventAccessFilterQueryMetadata {

    private String normalizedEventType;
    private String originalQuery;
    private String selectString;

    public String getNormalizedEventType() {
        return normalizedEventType;
    }

    public String getOriginalQuery() {
        return originalQuery;
    }

    public String getSelectString() {
        return selectString;
    }
}

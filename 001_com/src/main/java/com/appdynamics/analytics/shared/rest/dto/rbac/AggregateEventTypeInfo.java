package com.appdynamics.analytics.shared.rest.dto.rbac;

import java.io.Serializable;

public class AggregateEventTypeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object eventTypeToInfo;

    public Object getEventTypeToInfo() {
        return eventTypeToInfo;
    }
}

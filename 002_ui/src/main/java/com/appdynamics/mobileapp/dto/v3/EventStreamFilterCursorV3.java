package com.appdynamics.mobileapp.dto.v3;

import java.io.Serializable;

public class EventStreamFilterCursorV3 implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object eventStreamItemFilter;
    private Object eventStreamQueryCursor;

    public Object getEventStreamItemFilter() {
        return eventStreamItemFilter;
    }

    public Object getEventStreamQueryCursor() {
        return eventStreamQueryCursor;
    }
}

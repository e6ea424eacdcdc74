package com.appdynamics.mobileapp.dto.v5;

import java.io.Serializable;

public class EventStreamFilterCursorV5 implements Serializable {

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

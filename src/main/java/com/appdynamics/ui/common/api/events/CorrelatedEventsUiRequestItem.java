/*
 * Carries one event stream item (its id, type, time, application id and request GUID) as a mutable
 * bean with a no-argument constructor and plain getters and setters. None of the setters check
 * their input, so unset numbers stay 0 and an unset type or GUID stays null.
 */
package com.appdynamics.ui.common.api.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * An event stream item whose correlated events are requested.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class CorrelatedEventsUiRequestItem {

    private long id;
    private EventStreamUiItemType type;
    private long time;
    private long applicationId;
    /**
     * Stored as given; null when no request GUID has been set.
     */
    private String requestGUID;

    public CorrelatedEventsUiRequestItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public EventStreamUiItemType getType() {
        return type;
    }

    public void setType(EventStreamUiItemType type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public String getRequestGUID() {
        return requestGUID;
    }

    public void setRequestGUID(String requestGUID) {
        this.requestGUID = requestGUID;
    }
}

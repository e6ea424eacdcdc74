/*
 * Flat value object for one event-stream entry. EventsUiServiceImpl.getAllEvents creates one per
 * event summary and copies each value through the setters from an EventStreamUiItem built on that
 * summary, so each field here has a matching getter on that item.
 */
package com.appdynamics.ui.common.api.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.Severity;

/**
 * An event of the event stream.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EventStreamItemVO {

    private long id;
    private EventType eventType;
    private Severity severity;
    private String summary;
    private long time;
    private long applicationId;

    /**
     * Until the setters run, the enums and summary are null and the numeric fields are 0, so a
     * reader cannot tell an unset id or time from a real 0.
     */
    public EventStreamItemVO() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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
}

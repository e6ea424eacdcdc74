/*
 * One mobile Anr event with clientTime, duration, eventId and groupId, all read-only;
 * CrashReportRecord also has a groupId field.
 */
package com.appdynamics.eumanalytics.search.dto;

public class MobileAnrRecord extends Record {

    private static final long serialVersionUID = 1L;

    private Long clientTime;
    private Long duration;
    private String eventId;
    private String groupId;

    public Long getClientTime() {
        return clientTime;
    }

    public Long getDuration() {
        return duration;
    }

    public String getEventId() {
        return eventId;
    }

    public String getGroupId() {
        return groupId;
    }
}

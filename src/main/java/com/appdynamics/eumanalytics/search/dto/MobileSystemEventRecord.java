/*
 * One mobile system event: the public systemEventType field names its kind, while clientTime and
 * eventId are private with getters.
 */
package com.appdynamics.eumanalytics.search.dto;

public class MobileSystemEventRecord extends Record {

    private static final long serialVersionUID = 1L;

    public String systemEventType;

    private Long clientTime;
    private String eventId;

    public Long getClientTime() {
        return clientTime;
    }

    public String getEventId() {
        return eventId;
    }
}

/*
 * Same shape as CustomTimerRecord (client time, duration, event id) but keyed by infopName; the
 * boxed Longs read null when unset.
 */
package com.appdynamics.eumanalytics.search.dto;

public class InfopointRecord extends Record {

    private static final long serialVersionUID = 1L;

    private Long clientTime;
    private Long duration;
    private String infopName;
    private String eventId;

    public Long getClientTime() {
        return clientTime;
    }

    public Long getDuration() {
        return duration;
    }

    public String getInfopName() {
        return infopName;
    }

    public String getEventId() {
        return eventId;
    }
}

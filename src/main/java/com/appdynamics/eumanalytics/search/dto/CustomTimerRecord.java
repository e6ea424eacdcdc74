/*
 * One named custom timer reading; duration and clientTime are boxed Longs that read null when
 * unset, and the class has no setters.
 */
package com.appdynamics.eumanalytics.search.dto;

public class CustomTimerRecord extends Record {

    private static final long serialVersionUID = 1L;

    private Long clientTime;
    private Long duration;
    private String timerName;
    private String eventId;

    public Long getClientTime() {
        return clientTime;
    }

    public Long getDuration() {
        return duration;
    }

    public String getTimerName() {
        return timerName;
    }

    public String getEventId() {
        return eventId;
    }
}

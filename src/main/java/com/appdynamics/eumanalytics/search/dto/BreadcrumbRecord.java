/*
 * One breadcrumb as a Record: breadcrumbText is a public field, while clientTime and eventId are
 * private and read through getters.
 */
package com.appdynamics.eumanalytics.search.dto;

public class BreadcrumbRecord extends Record {

    private static final long serialVersionUID = 1L;

    public String breadcrumbText;

    private Long clientTime;
    private String eventId;

    public Long getClientTime() {
        return clientTime;
    }

    public String getEventId() {
        return eventId;
    }
}

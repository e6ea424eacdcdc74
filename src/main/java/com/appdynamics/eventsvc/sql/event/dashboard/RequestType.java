package com.appdynamics.eventsvc.sql.event.dashboard;

/** Types of events which can be fetched
 */
public enum RequestType {
    /**
     * Used as result-map keys. ERROR_EVENT carries error RSD results rather than event summaries.
     */
    REGULAR_EVENT, POLICY_EVENT, ERROR_EVENT;
}

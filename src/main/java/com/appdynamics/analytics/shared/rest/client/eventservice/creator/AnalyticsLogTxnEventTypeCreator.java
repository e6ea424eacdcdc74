/*
 * Supplies the log_v1 name, letting DefaultEventServiceClient create that event type on first use.
 */
package com.appdynamics.analytics.shared.rest.client.eventservice.creator;

public class AnalyticsLogTxnEventTypeCreator implements EventTypeCreator {

    public static final String EVENT_TYPE = "log_v1";

    @Override
    public String getEventType() {
        return EVENT_TYPE;
    }
}

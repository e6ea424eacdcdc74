/*
 * Supplies the biz_txn_v1 name, letting DefaultEventServiceClient create that event type on first
 * use.
 */
package com.appdynamics.analytics.shared.rest.client.eventservice.creator;

public class AnalyticsBizTxnEventTypeCreator implements EventTypeCreator {

    public static final String EVENT_TYPE = "biz_txn_v1";

    @Override
    public String getEventType() {
        return EVENT_TYPE;
    }
}

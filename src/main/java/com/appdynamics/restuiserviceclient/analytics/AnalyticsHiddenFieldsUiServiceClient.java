/*
 * Hides or unhides a list of field names for one analytics event type. It POSTs the list to the
 * controller's hidden-fields service and reads no result back.
 */
package com.appdynamics.restuiserviceclient.analytics;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;

import java.util.List;

public class AnalyticsHiddenFieldsUiServiceClient extends  AControllerRestServiceClient{

    public AnalyticsHiddenFieldsUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "analytics/hidden-fields";
    }

    public void hideFields(String eventType, List<String> fieldNames) {
        // The event type travels in the query string as event-type, e.g.
        // hideFields?event-type=logs, while the field names form the body.
        readPostUrl("hideFields?event-type=" + eventType, fieldNames, null);
    }

    public void unhideFields(String eventType, List<String> fieldNames) {
        readPostUrl("unhideFields?event-type=" + eventType, fieldNames, null);
    }
}

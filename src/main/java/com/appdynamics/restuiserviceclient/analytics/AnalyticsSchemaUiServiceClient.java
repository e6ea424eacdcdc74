/*
 * Client for event schemas under analytics/schema. It builds suffixes such as create/<name>,
 * get/<name>, update/<name> and delete/<name> and passes the schema definition as a raw JSON
 * string body.
 */
package com.appdynamics.restuiserviceclient.analytics;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.controllerWeb.dto.analytics.AnalyticsUI;

public class AnalyticsSchemaUiServiceClient extends AControllerRestServiceClient {

    public AnalyticsSchemaUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "analytics/schema";
    }

    public void createEventSchema(String schemaName, String schemaJsonString) {
        // For schemaName "orders" the suffix is create/orders, and the null result argument means
        // nothing is returned.
        readPostUrl("create" + AnalyticsServicePaths.PATH_SEPARATOR + schemaName, schemaJsonString, null);
    }

    public AnalyticsUI getEventSchema(String schemaName) {
        return (AnalyticsUI) readGetUrl("get" + AnalyticsServicePaths.PATH_SEPARATOR + schemaName,
                new AnalyticsUI());
    }

    public AnalyticsUI getAllEventSchemaNames() {
        // The empty suffix targets the base path itself, and the reply is returned whole as
        // AnalyticsUI rather than as a list of names.
        return (AnalyticsUI) readGetUrl("", new AnalyticsUI());
    }

    public AnalyticsUI updateEventSchema(String schemaName, String schemaJsonString) {
        return (AnalyticsUI) readPostUrl("update" + AnalyticsServicePaths.PATH_SEPARATOR
                + schemaName, schemaJsonString, new AnalyticsUI());
    }

    public void deleteEventSchema(String schemaName) {
        readPostUrl("delete" + AnalyticsServicePaths.PATH_SEPARATOR + schemaName, null, null);
    }

}

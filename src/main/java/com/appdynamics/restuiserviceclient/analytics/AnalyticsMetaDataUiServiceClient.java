/*
 * Client for the analytics store metadata endpoint. Its one call builds a query string from an
 * event type and an optional token, dashboard id and war-room flag, then sends it as a GET to
 * getFieldDefinitions and returns the reply typed as a FieldDefinition array.
 */
package com.appdynamics.restuiserviceclient.analytics;

import com.appdynamics.analytics.controller.dto.mapping.FieldDefinition;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;

import java.util.Optional;

public class AnalyticsMetaDataUiServiceClient extends AControllerRestServiceClient {

    /**
     * Each constant carries its own = or &, so appending a constant, a value and a separator
     * yields one query pair.
     */
    private final String TOKEN = "token=";
    private final String DASHBOARDID = "dashboardId=";
    private final String ISWARROOM = "isWarRoom=";
    private final String EVENT_TYPE = "eventType=";
    private final String OPERATOR_AND = "&";

    public AnalyticsMetaDataUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "analytics/v1/store/metadata";
    }


    /**
     * Picks up the event type from the params and returns the fields corresponding to the event type
     *
     * @param eventType Type of events
     * @return Array of FieldDefinitions
     */
    public FieldDefinition[] getFieldDefinitions(final String eventType, final String token, final Long dashboardId, Boolean isWarRoom) {
      StringBuilder queryParam = new StringBuilder();
        queryParam.append(EVENT_TYPE).append(eventType).append(OPERATOR_AND);
        // Null optional values are skipped entirely. For example, eventType "logs", token null,
        // dashboardId 5 and isWarRoom true give eventType=logs&dashboardId=5&isWarRoom=true, and
        // with isWarRoom null the string ends in a trailing &.
        Optional.ofNullable(token).ifPresent(tokenParam -> queryParam.append(TOKEN).
                append(tokenParam).append(OPERATOR_AND));
        Optional.ofNullable(dashboardId).ifPresent(dashboardIdParam -> queryParam.append(DASHBOARDID).
                append(String.valueOf(dashboardIdParam)).append(OPERATOR_AND));
        Optional.ofNullable(isWarRoom).ifPresent(isWarRoomParam -> queryParam.append(ISWARROOM).
                append(String.valueOf(isWarRoomParam)));
        return readGetUrl("getFieldDefinitions" + "?" + queryParam.toString(), new FieldDefinition[0]);
    }
}

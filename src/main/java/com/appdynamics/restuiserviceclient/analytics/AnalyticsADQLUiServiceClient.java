/*
 * Sends ADQL analytics requests to the controller through the inherited GET and POST helpers. Each
 * call names a path under the base that getServiceUrl returns. Queries and exports are POSTed with
 * an ADQLQueryRESTParam body, while significant-term lookups build a query string by hand and use
 * GET.
 */
package com.appdynamics.restuiserviceclient.analytics;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.DetailedResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.request.ADQLQueryRESTParam;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;

public class AnalyticsADQLUiServiceClient extends AControllerRestServiceClient {

    private final String SIGNIFICANT_TERM_GROUPS = "getSignificantTermGroups";

    public AnalyticsADQLUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "analytics/adql";
    }

    public Object queryEvents(ADQLQueryRESTParam param){
        Object responses;
        responses= readPostUrl("query", param, new Object());
        // retry reading the response as a DetailedResponse when the plain read yields nothing
        if (responses == null){
            // The second attempt POSTs the same path and param again, so a query whose first read
            // is null costs two requests.
            responses=(DetailedResponse) readPostUrl("query", param, new DetailedResponse(0, null, null));
        }
        return responses;
    }

    public String exportQueryEvents(final ADQLQueryRESTParam param, final String timeZoneId){
        StringBuilder sb = new StringBuilder();
        sb.append("export");
        // The time zone is appended only when one is given: "UTC" gives export?timezoneid=UTC, and
        // null gives just export.
        Optional.ofNullable(timeZoneId).ifPresent(t -> sb.append("?timezoneid=").append(t));
        return (String)readPostUrl(sb.toString(), param, new String());
    }

    public Object getSignificantTermGroups(String eventType, long limit, String adqlWhereClause, long start, long end){
        StringBuilder sb=new StringBuilder().append(SIGNIFICANT_TERM_GROUPS).append("?");

        if(!Objects.isNull(eventType))
            sb.append("eventType=").append(eventType).append("&");
        // start, end and limit are primitive longs, so they box to non-null values and are always
        // appended. With eventType X, start 1, end 2, limit 5 and a null clause, the path is
        // getSignificantTermGroups?eventType=X&start=1&end=2&limit=5&.
        if(!Objects.isNull(start))
            sb.append("start=").append(start).append("&");
        if(!Objects.isNull(end))
            sb.append("end=").append(end).append("&");
        if(!Objects.isNull(limit))
            sb.append("limit=").append(limit).append("&");
        if(!Objects.isNull(adqlWhereClause))
            sb.append("adqlWhereClause=").append(adqlWhereClause);

        return readGetUrl(sb.toString(), true, new ArrayList());
    }
}

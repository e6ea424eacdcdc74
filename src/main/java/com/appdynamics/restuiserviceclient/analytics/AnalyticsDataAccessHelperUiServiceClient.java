/*
 * Queries the controller's analytics data access helper for the applications a dashboard can use,
 * the values of an event field, and the allowed custom event types. The two application methods
 * build identical query strings and differ only in the path they call.
 */
package com.appdynamics.restuiserviceclient.analytics;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsDataAccessHelperUiServiceClient extends
        AControllerRestServiceClient
{

    public AnalyticsDataAccessHelperUiServiceClient(final ControllerInfo aControllerInfo)
    {
        super(aControllerInfo);
    }

    @Override
    public String getServiceUrl()
    {
        return "analyticsDataAccessHelper";
    }

    public Application[] getAllAnalyticsApplications(final boolean fetchAllApplications, final String token, long dashboardId, final boolean isWarRoom){
        // Every parameter is always written, in a fixed order: true, token t, id 5 and false give
        // getAllAnalyticsApplications?fetchAllApplications=true&token=t&dashboardId=5&isWarRoom=false.
        // A null token appears as the text null.
        StringBuilder serviceUrlBuilder = new StringBuilder("getAllAnalyticsApplications?");
        serviceUrlBuilder.append("fetchAllApplications=")
                .append(String.valueOf(fetchAllApplications)).append("&");
        serviceUrlBuilder.append("token=").append(token).append("&");
        serviceUrlBuilder.append("dashboardId=").append(String.valueOf(dashboardId)).append("&");
        serviceUrlBuilder.append("isWarRoom=").append(String.valueOf(isWarRoom));

        return (Application[]) readGetUrl(serviceUrlBuilder.toString(), true, new Application[0]);
    }

    public Application[] getEnabledAnalyticsApplications(final boolean fetchAllApplications, final String token, long dashboardId, final boolean isWarRoom){
        // This builds the same query string as getAllAnalyticsApplications and only the leading
        // path differs.
        StringBuilder serviceUrlBuilder = new StringBuilder("getEnabledAnalyticsApplications?");
        serviceUrlBuilder.append("fetchAllApplications=")
                .append(String.valueOf(fetchAllApplications)).append("&");
        serviceUrlBuilder.append("token=").append(token).append("&");
        serviceUrlBuilder.append("dashboardId=").append(String.valueOf(dashboardId)).append("&");
        serviceUrlBuilder.append("isWarRoom=").append(String.valueOf(isWarRoom));

        return (Application[]) readGetUrl(serviceUrlBuilder.toString(), true, new Application[0]);
    }

    public List<String> getAllFieldValues(final String fieldFullPath, final String eventType) throws ServerException {
        StringBuilder serviceUrlBuilder = new StringBuilder("getAllFieldValues?");
        // String.valueOf turns a null field path into the text null. eventType is appended
        // directly, which gives the same text for null.
        serviceUrlBuilder.append("fieldFullPath=").append(String.valueOf(fieldFullPath)).append("&");
        serviceUrlBuilder.append("eventType=").append(eventType);
        return (List<String>)readGetUrl(serviceUrlBuilder.toString(), true, new ArrayList<String>());
    }

    public List<String> getAllowedCustomEvents() {
        return (List<String>)readGetUrl("getAllowedCustomEvents", true, new ArrayList<String>());
    }
}

/*
 * Client for the analytics data access service: it lists saved search summaries, analytics
 * applications and event schema names, and reads, saves or deletes the analytics data access
 * settings tied to an account role. Reads pass an empty array, empty map or new object of the
 * expected type. Save posts the settings and returns the reply, while delete sends the role id in
 * the path with no body.
 */
package com.appdynamics.restuiserviceclient.admin;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.AnalyticsDataAccess;
import com.fenvetra.ee.controller.api.dto.AnalyticsSavedSearchSummary;
import com.fenvetra.ee.controller.api.dto.Application;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsDataAccessUiServiceClient extends AControllerRestServiceClient{
    public AnalyticsDataAccessUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "analyticsDataAccessUiService";
    }

    public AnalyticsSavedSearchSummary[] getAllAnalyticsSearchSummaries() {
        return readGetUrl("searchSummaries", new AnalyticsSavedSearchSummary[0]);
    }

    public Application[] getAllAnalyticsApplications() {
        return readGetUrl("analyticsApplications", new Application[0]);
    }

    public Application[] getEnabledAnalyticsApplications() {
        return readGetUrl("enabledAnalyticsApplications", new Application[0]);
    }

    public Map<String,String> getAllFieldValuesWithAppName(String fieldFullPath, String eventType) {
        // Both arguments become path segments in order, so ("app.name", "logs") requests
        // allFieldValuesWithAppName/app.name/logs, and the reply is read as a map of strings.
        return readGetUrl("allFieldValuesWithAppName/" + fieldFullPath + "/"+ eventType, new HashMap<String,String>());
    }

    public String[] getAllEventSchemaNames() {
        return readGetUrl("allEventSchemaNames", new String[0]);
    }

    public AnalyticsDataAccess saveAnalyticsDataAccess(AnalyticsDataAccess analyticsDataAccess) {
        return readPostUrl("analyticsDataAccess/save", analyticsDataAccess, new AnalyticsDataAccess());
    }

    public AnalyticsDataAccess getAnalyticsDataAccessForRole(long accountRoleId) {
        return readGetUrl("analyticsDataAccess/"+ accountRoleId, new AnalyticsDataAccess());
    }

    public AnalyticsDataAccess[] getAllAnalyticsDataAccessForUser() {
        // Takes no id, because the path names the current user instead.
        return readGetUrl("analyticsDataAccess/currentUser/all", new AnalyticsDataAccess[0]);
    }

    public void deleteAnalyticsDataAccessForRole(long accountRoleId) {
        readPostUrl("analyticsDataAccess/delete/" + accountRoleId, null, null);
    }
}

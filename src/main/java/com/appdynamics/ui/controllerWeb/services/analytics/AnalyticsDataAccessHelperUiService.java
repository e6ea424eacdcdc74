/*
 * Lets the UI list analytics applications, the values of one event field, and the custom event
 * types the current user may see. Both application listings can upgrade the user context for a
 * dashboard before asking the manager. They return an empty array when anything fails and reset
 * the context only if the upgrade succeeded. The custom event listing reads all schema names and
 * filters them by the current user's data access details.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

@Path("analyticsDataAccessHelper")
@UiCodeGen
public class AnalyticsDataAccessHelperUiService extends AUiService {

    @GET
    @Path("getAllAnalyticsApplications")
    public Application[] getAllAnalyticsApplications(@QueryParam("fetchAllApplications") @DefaultValue("false") boolean fetchAllApplications,
                                                     @QueryParam("token") @DefaultValue("") String token,
                                                     @QueryParam("dashboardId") @DefaultValue("0") long dashboardId,
                                                     @QueryParam("isWarRoom") @DefaultValue("false") boolean isWarRoom) throws ServerException {
        // Set only after upgradeUserContext returns, so a failed upgrade is never followed by a
        // reset.
        boolean upgradeUserContextCalled = false;
        try {
            // When a token or dashboard id is given, upgrade the user context for the dashboard.
            if (((token != null && token.length() > 0) || dashboardId > 0)) {
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }

            return getUIServiceLocator().getAnalyticsDataAccessHelperManager().getAllAnalyticsApplications();
        } catch (Exception exception) {
            // Any exception from the upgrade or the lookup is swallowed here, so the client
            // receives an empty array instead of an error.
            return new Application[0];
        }finally {
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }
    }

    @GET
    @Path("getEnabledAnalyticsApplications")
    public Application[] getEnabledAnalyticsApplications(@QueryParam("fetchAllApplications") @DefaultValue("false") boolean fetchAllApplications,
                                                     @QueryParam("token") @DefaultValue("") String token,
                                                     @QueryParam("dashboardId") @DefaultValue("0") long dashboardId,
                                                     @QueryParam("isWarRoom") @DefaultValue("false") boolean isWarRoom) throws ServerException {
        boolean upgradeUserContextCalled = false;
        try {
            // When a token or dashboard id is given, upgrade the user context for the dashboard.
            if (((token != null && token.length() > 0) || dashboardId > 0)) {
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }

            // Same context handling as getAllAnalyticsApplications; only the manager call differs.
            return getUIServiceLocator().getAnalyticsDataAccessHelperManager().getEnabledAnalyticsApplications();
        } catch (Exception exception) {
            return new Application[0];
        }finally {
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }
    }

    @GET
    @Path("getAllFieldValues")
    public List<String> getAllFieldValues(@QueryParam("fieldFullPath") String fieldFullPath, @QueryParam("eventType") String eventType) throws ServerException {
        String[] allFieldValues = getUIServiceLocator().getAnalyticsDataAccessHelperManager().getAllFieldValues(fieldFullPath, eventType);
        // Arrays.asList wraps the manager's array in a fixed-size list backed by that array.
        return Arrays.asList(allFieldValues);
    }

    @GET
    @Path("getAllowedCustomEvents")
    public List<String> getAllowedCustomEvents() throws ServerException {
        String[] allCustomEvents = getUIServiceLocator().getAnalyticsDataAccessHelperManager().getAllEventSchemaNames();
        List<String> allowedCustomEvents = new ArrayList<String>();
        boolean isAccessToAllCustomEvents = getUIServiceLocator().getAnalyticsDataAccessManager().getDataAccessDetailsForCurrentUser().isAccessToAllCustomEventTypes();
        // With access to all custom event types, the full schema name list is returned without
        // filtering.
        if(isAccessToAllCustomEvents){
            return Arrays.asList(allCustomEvents);
        }
        // Keyed by event type name; only whether a name has a non-null entry matters below, not
        // the filters inside it.
        Map<String, Map<String, Set<String>>> eventAccessFilters = getUIServiceLocator().getAnalyticsDataAccessManager().getDataAccessDetailsForCurrentUser().getEventAccessFilters();
        // Keeps names in schema order when they have a non-null entry. For names [A, B, C] and
        // filters keyed only by B the result is [B], and a name mapped to null is left out.
        for(String customEvent: allCustomEvents){
            if(eventAccessFilters.get(customEvent) != null){
                allowedCustomEvents.add(customEvent);
            }
        }
        return allowedCustomEvents;
    }

}

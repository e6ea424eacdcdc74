package com.appdynamics.ui.controllerWeb.services.admin;

import com.appdynamics.ui.api.platform.admin.AnalyticsDataAccessUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.AnalyticsDataAccess;
import com.fenvetra.ee.controller.api.dto.AnalyticsSavedSearchSummary;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the account roles may see of the analytics events, and the searches, applications, event
 * types and field values the administrator picks from, through the analytics managers.
 */
public class AnalyticsDataAccessUiServiceImpl extends AUiService implements AnalyticsDataAccessUiService {

    @Override
    public AnalyticsSavedSearchSummary[] getAllAnalyticsSearchSummaries() throws ServerException {
        return getUIServiceLocator().getAnalyticsDataAccessHelperManager().getAllAnalyticsSearchSummaries();
    }

    @Override
    public Application[] getAllAnalyticsApplications() throws ServerException {
        return getUIServiceLocator().getAnalyticsDataAccessHelperManager().getAllAnalyticsApplications();
    }

    @Override
    public Application[] getEnabledAnalyticsApplications() throws ServerException {
        return getUIServiceLocator().getAnalyticsDataAccessHelperManager().getEnabledAnalyticsApplications();
    }

    /**
     * The values the field takes in the events of the type, in the order the event service gives
     * them. The events service answers the values only, so no application name is paired with them.
     */
    @Override
    public Map<String, String> getAllFieldValuesWithAppName(String fieldFullPath, String eventType) throws ServerException {
        Map<String, String> values = new LinkedHashMap<>();
        for (String value : getUIServiceLocator().getAnalyticsDataAccessHelperManager().getAllFieldValues(fieldFullPath, eventType)) {
            values.put(value, null);
        }
        return values;
    }

    @Override
    public String[] getAllEventSchemaNames() throws ServerException {
        return getUIServiceLocator().getAnalyticsDataAccessHelperManager().getAllEventSchemaNames();
    }

    @Override
    public AnalyticsDataAccess saveAnalyticsDataAccess(AnalyticsDataAccess access) throws ServerException {
        return getUIServiceLocator().getAnalyticsAccessFilterManager().saveAnalyticsDataAccess(access);
    }

    @Override
    public AnalyticsDataAccess getAnalyticsDataAccessForRole(long roleId) throws ServerException {
        return getUIServiceLocator().getAnalyticsAccessFilterManager().getAnalyticsDataAccessForRole(roleId);
    }

    @Override
    public AnalyticsDataAccess[] getAllAnalyticsDataAccessForUser() throws ServerException {
        return getUIServiceLocator().getAnalyticsAccessFilterManager().getAllAnalyticsDataAccessForUser();
    }

    @Override
    public void deleteAnalyticsDataAccessForRole(long roleId) throws ServerException {
        getUIServiceLocator().getAnalyticsAccessFilterManager().deleteAnalyticsDataAccessForRole(roleId);
    }
}

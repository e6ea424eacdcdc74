/*
 * Contract covering the life cycle of custom dashboards, which are created, updated, deleted and
 * found by id or by name, together with their sharing state and the metric queries their widgets
 * run.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.MetricDataResult;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.SharedEntityState;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricLabelInfo;
import com.fenvetra.ee.controller.api.dto.customdashboard.WidgetMetricMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Management of custom dashboards.
 */
public interface ICustomDashboardManager
{
    CustomDashboard createDashboard(CustomDashboard customDashboard) throws ServerException;

    CustomDashboard updateDashboard(CustomDashboard customDashboard) throws ServerException;

    void deleteDashboard(long dashboardId) throws ServerException;

    CustomDashboard getDashboardById(long dashboardId) throws ServerException;

    CustomDashboard getDashboardByName(String name) throws ServerException;

    CustomDashboard[] getAllDashboards() throws ServerException;

    /**
     * Sharing and both shared-state methods key on the dashboard id and return a
     * SharedEntityState, so the caller receives the resulting state after each call.
     */
    SharedEntityState shareDashboard(long dashboardId) throws ServerException;

    SharedEntityState getDashboardSharedEntityState(long dashboardId) throws ServerException;

    SharedEntityState updateDashboardSharedEntityState(long dashboardId, SharedEntityState sharedEntityState) throws ServerException;

    /**
     * Both metric queries take a TimeRangeSpecifier; this one resolves MetricMatchCriteria to a
     * MetricDataResult, the next resolves widget criteria to label information.
     */
    MetricDataResult getMetricDataForMetricMatchCriteria(MetricMatchCriteria metricMatchCriteria, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    MetricLabelInfo getMetricLabelValueByQuery(WidgetMetricMatchCriteria criteria, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
}

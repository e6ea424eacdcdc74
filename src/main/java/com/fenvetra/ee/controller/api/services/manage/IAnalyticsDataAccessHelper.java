/*
 * Read-only lookups supplying choices for analytics data access: all or only enabled analytics
 * applications, saved search summaries and event schema names.
 */
package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.dto.AnalyticsSavedSearchSummary;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IAnalyticsDataAccessHelper
{
    Application[] getAllAnalyticsApplications() throws ServerException;

    AnalyticsSavedSearchSummary[] getAllAnalyticsSearchSummaries() throws ServerException;

    String[] getAllEventSchemaNames() throws ServerException;

    /**
     * The field is named by its full path and narrowed to one event type.
     */
    String[] getAllFieldValues(String fieldFullPath, String eventType) throws ServerException;

    Application[] getEnabledAnalyticsApplications() throws ServerException;
}

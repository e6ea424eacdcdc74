package com.fenvetra.ee.controller.beans.analytics.autodata;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

/**
 * Interface that manages Auto-Data Collection entities.
 */
public interface AnalyticsAutoDataCollectionManager {
    /**
     * @return All auto-data collected applications visible to the current user.
     * @throws ServerException
     */
    List<DataCollectionEntityStatsServerDto> getAllVisibleApplicationsForAnalytics() throws ServerException;
}

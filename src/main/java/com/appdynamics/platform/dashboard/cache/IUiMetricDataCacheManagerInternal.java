/*
 * Adds two operations to the local cache manager view: scheduling data retrieval tasks, and
 * running one recurring retrieval for a bucket and key, optionally as a full query.
 */
package com.appdynamics.platform.dashboard.cache;

import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@Local
public interface IUiMetricDataCacheManagerInternal extends IUiMetricDataCacheManager {
    void scheduleDataRetrieveTasks() throws InternalServerException;

    void executeRecurringRetrieveUiDataTask(UiMetricDataCacheBucket metricCacheBucket, UiCacheKey cacheKey, boolean forceFullQuery) throws ServerException;


}

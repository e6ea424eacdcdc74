/*
 * Contract for cached, per-node sets of business transaction ids (analytics enabled, log GUID
 * injection enabled and background), each returned with latest-change information after a
 * timestamp.
 */
package com.appdynamics.apm.bt.api;

import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.rest.controller.request.LatestConfigChangeInfo;
import java.util.Set;

public interface BtCacheService extends IApplicationCacheRefresher {

    void refreshCache(long applicationId);

    LatestConfigChangeInfo<Set<Long>> getCachedAnalyticsEnabledBts(long componentNodeId, long timestamp);

    LatestConfigChangeInfo<Set<Long>> getCachedLogGuidInjectionEnabledBts(long componentNodeId, long timestamp);

    LatestConfigChangeInfo<Set<Long>> getCachedLatestBackgroundBts(long componentNodeId, long timestamp);
}

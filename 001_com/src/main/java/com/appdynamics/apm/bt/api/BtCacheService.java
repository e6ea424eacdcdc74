package com.appdynamics.apm.bt.api;

import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;

public interface BtCacheService extends IApplicationCacheRefresher {

    void refreshCache(long applicationId);

    Object getCachedAnalyticsEnabledBts(long componentNodeId, Object value);

    Object getCachedLogGuidInjectionEnabledBts(long arg, Object value);

    Object getCachedLatestBackgroundBts(long arg, Object value);
}

package com.appdynamics.apm.bt.api;

public interface BtCacheService {

    void refreshCache(long applicationId);

    Object getCachedAnalyticsEnabledBts(long componentNodeId, Object value);

    Object getCachedLogGuidInjectionEnabledBts(long arg, Object value);

    Object getCachedLatestBackgroundBts(long arg, Object value);
}

/*
 * Builds one in-memory metric cache per namespace and interval type, sized in interval slots
 * rather than minutes. The retention in minutes starts from a system property, is capped by the
 * configured metric retention when that is positive, and is then divided by the interval length
 * from getIntervalMinutes.
 */
package com.appdynamics.metric.query.db;

import com.appdynamics.platform.services.config.Flags;
import com.appdynamics.platform.services.metricdatacache.MetricCache;
import com.appdynamics.platform.services.metricdatacache.MetricDataCacheAdminResource;
import com.appdynamics.platform.services.metricdatacache.MetricDataCacheResource;
import com.appdynamics.platform.services.metricdatacache.dto.MetricDataCache;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;

/**
 * Creates the metric caches of the metric query data cache. A cache keeps
 * {@value #DEFAULT_RETENTION_MINUTES} minutes of data by default (system property
 * {@value #PROP_RETENTION_MINUTES}), never more than the configured metric retention.
 */
public class MetricCacheFactory {
    static final String PROP_RETENTION_MINUTES = "metric.query.data.cache.retention.minutes";
    static final int DEFAULT_RETENTION_MINUTES = 60;

    private final IConfigurationManager configMgr;
    private final Flags flags;

    public MetricCacheFactory(IConfigurationManager configMgr, Flags flags) {
        this.configMgr = configMgr;
        this.flags = flags;
    }

    public MetricCache<Long> create(MetricDataCache.Namespace namespace, MetricDataCache.IntervalType intervalType,
                                    MetricDataCacheAdminResource adminResource, MetricDataCacheResource service) {
        // Integer.getInteger falls back to the default when the property is unset or cannot be
        // parsed as an integer.
        int retentionMinutes = Integer.getInteger(PROP_RETENTION_MINUTES, DEFAULT_RETENTION_MINUTES);
        int configuredRetention = configMgr.getMetricsRetentionPeriod();
        // A configured retention of zero or less counts as not set and leaves the property value
        // unchanged.
        if (configuredRetention > 0) {
            retentionMinutes = Math.min(retentionMinutes, configuredRetention);
        }
        // Example: 60 minutes at TEN_MINUTE gives 6 slots; 30 minutes at HOUR gives 0 by integer
        // division, so the floor of 1 keeps at least one slot.
        int retentionTimeUnits = Math.max(1, retentionMinutes / getIntervalMinutes(intervalType));
        // The cache name is the namespace name, a colon, then the interval name.
        return new LocalMetricCache(namespace.name() + ":" + intervalType.name(), retentionTimeUnits);
    }

    private static int getIntervalMinutes(MetricDataCache.IntervalType intervalType) {
        switch (intervalType) {
            case TEN_MINUTE:
                return 10;
            case HOUR:
                return 60;
            // Every other interval, one-minute included, counts as one minute per slot.
            default:
                return 1;
        }
    }
}

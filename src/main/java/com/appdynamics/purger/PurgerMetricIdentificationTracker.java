/*
 * Records a last-used time in one of two caches for a batch of metric ids seen as used. Ids
 * present in the JMX id cache have their time set in the JMX timestamp cache. Any other id is
 * mapped through the liveness tracker to its anchored entity, and the time is set only when that
 * entity is application diagnostic data. Ids with no anchor, no anchored entity, or another entity
 * type are ignored.
 */
package com.appdynamics.purger;

import com.appdynamics.entity.liveness.api.AnchorMetric;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.purger.jmx.JmxTimeStampUpdateCache;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.manage.entitycache.ApplicationDiagnosticDataCache;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Set;

/**
 * This singleton tracks:
 *
 * <UL>
 *     <LI>The JMX metrics that are still in use and need to have timestamps updated</LI>
 *     <LI>The diagnostic snapshot instances that are still in use</LI>
 * </UL>
 */
@Singleton
public class PurgerMetricIdentificationTracker
{
    private final ApplicationDiagnosticDataCache applicationDiagnosticDataCache;
    private final JmxTimeStampUpdateCache jmxTimeStampUpdateCache;
    private final EntityLivenessTracker entityLivenessTracker;
    private final PurgerMetricIdCache purgerMetricIdCache;

    @Inject
    public PurgerMetricIdentificationTracker(ApplicationDiagnosticDataCache applicationDiagnosticDataCache,
                                             JmxTimeStampUpdateCache jmxTimeStampUpdateCache, EntityLivenessTracker entityLivenessTracker, PurgerMetricIdCache purgerMetricIdCache)
    {
        this.applicationDiagnosticDataCache = applicationDiagnosticDataCache;
        this.jmxTimeStampUpdateCache = jmxTimeStampUpdateCache;
        this.entityLivenessTracker = entityLivenessTracker;
        this.purgerMetricIdCache = purgerMetricIdCache;
    }

    /**
     * Mark the given metrics as used in this purger run
     */
    public void trackMetricUsageByIds(Set<Long> metricIds)
    {
        // Read once, so every id in the batch is stamped with the same time.
        long currentTime = ClockUtils.getCurrentTime();
        // An empty set leaves both caches untouched.
        for(long metricId : metricIds)
        {
            // This depends on the id cache having been loaded; a JMX id that is not yet registered
            // falls through to the anchor lookup instead.
            if(purgerMetricIdCache.isJmxMetric(metricId))
            {
                this.jmxTimeStampUpdateCache.setLastUsedTime(metricId, currentTime);
            }
            else
            {
                AnchorMetric anchorMetric = entityLivenessTracker.getAnchorMetricByMetricId(metricId);

                // A missing anchor or anchored entity means the id is skipped without error.
                if (anchorMetric != null)
                {
                    MemoryEfficientEntityDefinition anchoredEntity = anchorMetric.getAnchoredEntity();

                    if (anchoredEntity != null)
                    {
                        if (EntityType.APPLICATION_DIAGNOSTIC_DATA == anchoredEntity.getEntityType())
                        {
                            applicationDiagnosticDataCache.setLastUsedTime(anchoredEntity.getEntityId(), currentTime);
                        }
                    }
                }
            }
        }
    }
}

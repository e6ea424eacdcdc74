package com.fenvetra.ee.controller.servlet.rest.entity.liveness;

import static org.testng.Assert.assertEquals;

import com.appdynamics.entity.liveness.api.AnchorMetric;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.entity.liveness.impl.EntityLivenessTrackerImpl;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.testng.annotations.Test;

/**
 * Entity liveness: a tier is alive in a time range when a node reported one of its anchor metrics
 * in it; the liveness resource lists the tiers of an application with that status.
 */
public class EntityLivenessResourceTest {

    private static AnchorMetric anchor(long metricId, long appId, long tierId, EntityType type, long entityId) {
        AnchorMetric anchor = new AnchorMetric();
        anchor.setMetricId(metricId);
        anchor.setAppId(appId);
        anchor.setTierId(tierId);
        anchor.setAnchoredEntity(new MemoryEfficientEntityDefinition(type, entityId));
        return anchor;
    }

    @Test
    public void tiersOfApplicationAreAliveWhenTheirMetricsArrive() throws Exception {
        EntityLivenessTracker tracker = new EntityLivenessTrackerImpl();
        tracker.registerAnchorMetric(anchor(100, 1, 3, EntityType.BUSINESS_TRANSACTION, 7));
        tracker.registerAnchorMetric(anchor(101, 1, 4, EntityType.APPLICATION_COMPONENT, 4));
        tracker.registerAnchorMetric(anchor(102, 2, 5, EntityType.APPLICATION_COMPONENT, 5));
        tracker.touch(9, Collections.singleton(100L));
        tracker.touch(10, Collections.singleton(102L));
        EntityLivenessResource resource = new EntityLivenessResource() {
            @Override
            EntityLivenessTracker getEntityLivenessTracker() {
                return tracker;
            }
        };

        Map<Long, Boolean> expected = new HashMap<>();
        expected.put(3L, true);
        expected.put(4L, true);
        // Until the historical days are loaded, nothing is known of the time before the tracker started.
        assertEquals(resource.getLivenessStatusOfNodeOrTierByAppInternal(1, "APPLICATION_COMPONENT", "BEFORE_NOW", -1, -1, 60, 500)
                .getLivenessStatusMap(), expected);
        tracker.setHistoricalDataLoadStatus(true);
        expected.put(4L, false);
        assertEquals(resource.getLivenessStatusOfNodeOrTierByAppInternal(1, "APPLICATION_COMPONENT", "BEFORE_NOW", -1, -1, 60, 500)
                .getLivenessStatusMap(), expected);
    }
}

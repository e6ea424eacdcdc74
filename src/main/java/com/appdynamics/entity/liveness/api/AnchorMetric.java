/*
 * Mutable holder tying one metric id to the entity it anchors, plus that entity's tier and
 * application ids. The liveness tracker treats a metric id of 0 or less, or a null entity, as
 * invalid; a tier id above 0 also marks the tier alive. Since equals and hashCode are not
 * overridden, sets and map removals match instances by identity.
 */
package com.appdynamics.entity.liveness.api;

import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;

public class AnchorMetric {
    private boolean livenessDataNeeded;
    private long metricId;
    private long tierId;
    private long appId;
    private MemoryEfficientEntityDefinition anchoredEntity;

    public boolean isLivenessDataNeeded() {
        return livenessDataNeeded;
    }

    public void setLivenessDataNeeded(boolean livenessDataNeeded) {
        this.livenessDataNeeded = livenessDataNeeded;
    }

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }

    public long getTierId() {
        return tierId;
    }

    public void setTierId(long tierId) {
        this.tierId = tierId;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public MemoryEfficientEntityDefinition getAnchoredEntity() {
        return anchoredEntity;
    }

    public void setAnchoredEntity(MemoryEfficientEntityDefinition anchoredEntity) {
        this.anchoredEntity = anchoredEntity;
    }
}

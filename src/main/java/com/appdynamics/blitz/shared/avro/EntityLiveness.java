/*
 * Carries, for one timestamp, the application, tier and node ids of the entities reporting a
 * metric, with one live-or-not flag for them all. The id lists start empty rather than null, and
 * each setter stores the caller's list itself, not a copy.
 */
package com.appdynamics.blitz.shared.avro;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the entities (applications, tiers, nodes) reporting a metric were live at a time.
 */
public class EntityLiveness {

    private List<Long> appIds = new ArrayList<>();
    private List<Long> tierIds = new ArrayList<>();
    private List<Long> nodeIds = new ArrayList<>();
    private long timestamp;
    private boolean liveness;

    public List<Long> getAppIds() {
        return appIds;
    }

    public void setAppIds(List<Long> appIds) {
        this.appIds = appIds;
    }

    public List<Long> getTierIds() {
        return tierIds;
    }

    public void setTierIds(List<Long> tierIds) {
        this.tierIds = tierIds;
    }

    public List<Long> getNodeIds() {
        return nodeIds;
    }

    public void setNodeIds(List<Long> nodeIds) {
        this.nodeIds = nodeIds;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * One boolean covers every id in the three lists at this timestamp; there is no per-id flag.
     */
    public boolean getLiveness() {
        return liveness;
    }

    public void setLiveness(boolean liveness) {
        this.liveness = liveness;
    }
}

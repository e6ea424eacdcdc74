/*
 * Event describing ACN nodes being added, updated, moved between tiers or deleted, built through
 * static factories that fill the node id set and, for moves, a tier id. It is always handled
 * synchronously, and getAffectedNodeIds supplies the ids that the handler turns into entities
 * before processing.
 */
package com.fenvetra.ee.controller.beans.manage.entitycache;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

import java.util.Collections;
import java.util.Set;

public class ACNLifecycleEvent extends AEvent {
    private Set<Long> nodeIds;

    /**
     * Stays -1 unless createForNodeMove sets it; isNodeMoveAcrossTier counts only values above
     * zero as a move.
     */
    private long tierId = -1;

    /**
     * used for addition and update of nodes.
     */
    public ACNLifecycleEvent(ApplicationMetricTreeEventType type, long accountId, long nodeId) {
        this(type, accountId);
        this.nodeIds = Collections.singleton(nodeId);
    }

    private ACNLifecycleEvent(ApplicationMetricTreeEventType type, long accountId) {
        super(type, accountId, 0L);
    }

    private ACNLifecycleEvent(ApplicationMetricTreeEventType type) {
        super(type, -1, 0L);
    }


    /**
     * Deletes carry no account (-1) and keep the caller's set itself, so later changes to that set
     * show in the event.
     */
    public static ACNLifecycleEvent createForDelete(Set<Long> nodeIds) {
        ACNLifecycleEvent ret = new ACNLifecycleEvent(ApplicationMetricTreeEventType.DELETE);
        ret.nodeIds = nodeIds;
        return ret;
    }

    public static ACNLifecycleEvent createForAdd(long accountId, long nodeId) {
        return new ACNLifecycleEvent(ApplicationMetricTreeEventType.ADD, accountId, nodeId);
    }

    /**
     * A move is an UPDATE carrying a tier: createForNodeMove(5, 42, 7) gives nodes {42} and tier
     * 7, so isNodeMoveAcrossTier is true, while createForUpdate(5, 42) leaves the tier at -1 and
     * yields false.
     */
    public static ACNLifecycleEvent createForNodeMove(long accountId, long nodeId, long tierId) {
        ACNLifecycleEvent ret = createForUpdate(accountId, nodeId);
        ret.tierId = tierId;
        return ret;
    }

    public static ACNLifecycleEvent createForUpdate(long accountId, long nodeId) {
        return new ACNLifecycleEvent(ApplicationMetricTreeEventType.UPDATE, accountId, nodeId);
    }

    public boolean handleSynchronously() {
        return true;
    }

    public Set<Long> getAffectedNodeIds() {
        return this.nodeIds;
    }

    public boolean isNodeMoveAcrossTier() {
        return getType() == ApplicationMetricTreeEventType.UPDATE && tierId > 0;
    }

    public long getAffectedTier() {
        return tierId;
    }

    @Override
    public String toString() {
        return super.toString() + ", nodes " + getAffectedNodeIds();
    }

}

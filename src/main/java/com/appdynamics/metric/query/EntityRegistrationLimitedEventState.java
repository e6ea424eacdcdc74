/*
 * Records which nodes and machines were flagged as over a registration limit, along with the limit
 * value, for use from several threads. Each id set is guarded by its own lock and is created
 * lazily on the first add. The getters return copies and can optionally clear the stored ids,
 * which lets a caller drain what has gathered since the last read.
 */
package com.appdynamics.metric.query;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A helper class that maintains the state (what nodes/machines exceeded registration limit etc) for a
 * registration limited event.
 */
public class EntityRegistrationLimitedEventState {

    /**
     * Separate locks let node and machine updates proceed without blocking each other.
     */
    private final Object nodeIdLock = new Object();

    private final Object machineIdLock = new Object();

    private Set<Long> nodeIds;

    private Set<Long> machineIds;

    /**
     * Volatile gives lock-free reads of the latest limit. The limit is independent of the id sets
     * and is not updated atomically with them.
     */
    private volatile long limitingAmount;

    public void addNodeIdForAppAgentExceedingLimit(Long nodeId) {
        synchronized (nodeIdLock) {
            if (nodeIds == null) {
                nodeIds = new HashSet<>();
            }
            nodeIds.add(nodeId);
        }
    }

    public long getLimitingAmount() {
        return limitingAmount;
    }

    public void setLimitingAmount(long limit) {
        this.limitingAmount = limit;
    }

    public void addMachineIdForMachineAgentExceedingLimit(Long machineId) {
        synchronized (machineIdLock) {
            if (machineIds == null) {
                machineIds = new HashSet<>();
            }
            machineIds.add(machineId);
        }
    }

    public Set<Long> getNodeIdsForAppAgentsExceedingLimit(boolean clearExistingNodeIds) {
        synchronized (nodeIdLock) {
            if (nodeIds == null || nodeIds.isEmpty()) {
                // Returns a shared immutable empty set when nothing was recorded, so callers must
                // not try to add to the result.
                return Collections.emptySet();
            }
            // The copy is taken before clearing, and both happen under the same lock, so an id
            // added concurrently is never lost. For example, {4, 8} with clearing returns {4, 8}
            // and leaves the stored set empty.
            Set<Long> copyNodeIds = new HashSet<>(nodeIds);
            if (clearExistingNodeIds) {
                nodeIds.clear();
            }
            return copyNodeIds;
        }
    }

    public Set<Long> getMachineIdsForMachineAgentsExceedingLimit(boolean clearExistingMachineIds) {
        synchronized (machineIdLock) {
            if (machineIds == null || machineIds.isEmpty()) {
                return Collections.emptySet();
            }
            // Uses the same copy-then-clear pattern as the node ids, under the machine lock.
            Set<Long> copyMachineIds = new HashSet<>(machineIds);
            if (clearExistingMachineIds) {
                machineIds.clear();
            }
            return copyMachineIds;
        }
    }
}

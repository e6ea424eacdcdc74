/*
 * Holds a machine id, a timestamp, a node and a tier together as one mutable value with plain
 * getters and setters. It defines no equals or hashCode, so two instances with equal fields are
 * still different map keys.
 */
package com.appdynamics.platform.apm.config;

import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;

public class CompositeKey {

    /**
     * Fields are package-private, so code in this package can read or set them without the
     * accessors.
     */
    long machineId;
    long timestamp;
    NodeProto.Node node;
    TierProto.Tier tier;

    public long getMachineId() {
        return machineId;
    }

    public void setMachineId(long machineId) {
        this.machineId = machineId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public NodeProto.Node getNode() {
        return node;
    }

    public void setNode(NodeProto.Node node) {
        this.node = node;
    }

    public TierProto.Tier getTier() {
        return tier;
    }

    public void setTier(TierProto.Tier tier) {
        this.tier = tier;
    }
}

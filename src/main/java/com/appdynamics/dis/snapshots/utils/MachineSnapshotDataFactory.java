/*
 * Rebuilds the agent's protobuf machine snapshot summary from the raw bytes stored in a DIS
 * message. A parse failure is rethrown as an unchecked IllegalArgumentException, so callers need
 * not handle the checked protobuf exception.
 */
package com.appdynamics.dis.snapshots.utils;

import com.appdynamics.agent.api.AgentAPI;
import com.appdynamics.dis.snapshots.messages.MachineSnapshotDataSummary;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Reads the agent's machine snapshot summary carried in a DIS message.
 */
public final class MachineSnapshotDataFactory {

    private MachineSnapshotDataFactory() {
    }

    public static AgentAPI.MachineSnapshotDataSummary map(MachineSnapshotDataSummary summary) {
        try {
            return AgentAPI.MachineSnapshotDataSummary.parseFrom(summary.getSummary());
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalArgumentException("Cannot read machine snapshot summary", e);
        }
    }
}

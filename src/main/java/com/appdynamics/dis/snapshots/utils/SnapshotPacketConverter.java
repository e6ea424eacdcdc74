package com.appdynamics.dis.snapshots.utils;

import com.appdynamics.dis.snapshots.messages.SnapshotPacket;
import com.appdynamics.dis.snapshots.messages.SnapshotSummary;

/**
 * Converts between the packet an agent upload produces and the summary handed to the controller
 * sinks; both carry the same header and snapshot data.
 */
public final class SnapshotPacketConverter {

    private SnapshotPacketConverter() {
    }

    public static SnapshotSummary convert(SnapshotPacket packet) {
        return SnapshotSummary.newBuilder()
                .setHeader(packet.getHeader())
                .addAllRsds(packet.getRsdsList())
                .addAllPsdSummaries(packet.getPsdSummariesList())
                .addAllMsdSummaries(packet.getMsdSummariesList())
                .build();
    }

    public static SnapshotPacket convert(SnapshotSummary summary) {
        return SnapshotPacket.newBuilder()
                .setHeader(summary.getHeader())
                .addAllRsds(summary.getRsdsList())
                .addAllPsdSummaries(summary.getPsdSummariesList())
                .addAllMsdSummaries(summary.getMsdSummariesList())
                .build();
    }
}

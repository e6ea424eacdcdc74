/*
 * Pulls the three kinds of snapshot data out of an agent upload request. Request segments and
 * process snapshots are copied into new lists, and machine snapshots are parsed from a protobuf
 * byte array. Missing data gives an empty list, and the machine data also gives one when it fails
 * to parse. This lets SnapshotPacketFactory loop over all three without null checks.
 */
package com.appdynamics.dis.snapshots.utils;

import com.appdynamics.agent.api.AgentAPI;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.rest.controller.request.spi.controller.ISnapshotControllerDataRequest;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the snapshot data of an agent upload; missing data gives an empty list.
 */
public final class SnapshotDataProvider {

    private static final Logger LOGGER = Logger.getLogger(SnapshotDataProvider.class.getName());

    private SnapshotDataProvider() {
    }

    public static List<RequestSegmentData> getRequestSegmentData(ISnapshotControllerDataRequest request) {
        // The getter is called twice, once for the null test and once for the copy; the copy keeps
        // later changes to the result out of the request's own list.
        return request.getRequestSegmentData() == null ? Collections.<RequestSegmentData>emptyList()
                : new ArrayList<>(request.getRequestSegmentData());
    }

    public static List<ProcessSnapshotData> getProcessSnapshotData(ISnapshotControllerDataRequest request) {
        return request.getProcessSnapshotData() == null ? Collections.<ProcessSnapshotData>emptyList()
                : new ArrayList<>(request.getProcessSnapshotData());
    }

    /**
     * Bytes that do not parse are logged and give an empty list.
     */
    public static List<AgentAPI.MachineSnapshotData> getMachineSnapshotData(ISnapshotControllerDataRequest request) {
        byte[] bytes = request.getMachineSnapshotData();
        if (bytes == null) {
            return Collections.emptyList();
        }
        try {
            // A parse failure is logged and turned into an empty list, so a bad machine payload
            // does not block the request and process data of the same upload.
            return AgentAPI.MachineSnapshotDataList.parseFrom(bytes).getMachineSnapshotDataListList();
        } catch (InvalidProtocolBufferException e) {
            LOGGER.log(Level.WARNING, "Cannot parse machine snapshot data", e);
            return Collections.emptyList();
        }
    }
}

/*
 * Moves controller process snapshot summaries through DIS messages using Java object
 * serialization. serialize turns a summary into bytes, which SnapshotPacketFactory stores in the
 * message, and map reads those bytes back with an ObjectInputStream. Both directions wrap checked
 * failures in IllegalArgumentException with the snapshot request id in the message.
 */
package com.appdynamics.dis.snapshots.utils;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotDataSummary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Carries controller process snapshot summaries through DIS messages in their serialized form.
 */
public final class ProcessSnapshotDataFactory {

    private ProcessSnapshotDataFactory() {
    }

    public static ProcessSnapshotDataSummary map(com.appdynamics.dis.snapshots.messages.ProcessSnapshotDataSummary summary) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(summary.getSummary().toByteArray()))) {
            // The cast assumes the bytes hold a ProcessSnapshotDataSummary; any other object
            // raises a ClassCastException, which this catch does not handle.
            return (ProcessSnapshotDataSummary) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot read process snapshot summary " + summary.getSnapshotRequestID(), e);
        }
    }

    static byte[] serialize(ProcessSnapshotDataSummary summary) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(summary);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot write process snapshot summary " + summary.getSnapshotRequestID(), e);
        }
        // The bytes are read only after the try block has closed the ObjectOutputStream, because
        // closing flushes its buffered data into the byte stream.
        return bytes.toByteArray();
    }
}

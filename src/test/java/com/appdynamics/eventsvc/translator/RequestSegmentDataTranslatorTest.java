/*
 * Builds a snapshot whose call-graph root has wait time 12 and block time 3. It serialises and
 * deflates the snapshot, then keeps only the compressed bytes, the compressed flag and the
 * uncompressed length, as an upload carries them. The segment goes through toEventServiceDTO and
 * back through fromEventServiceDTO. The round trip must restore the call graph and derive the
 * segment's total wait time from the root.
 */
package com.appdynamics.eventsvc.translator;

import static org.testng.Assert.assertEquals;

import com.appdynamics.eventsvc.dto.RequestSegmentDataPoint;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallElement;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallGraph;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionSnapshotData;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.zip.DeflaterOutputStream;

import org.testng.annotations.Test;

/**
 * Request segments stored in the event service and read back: the deep-dive snapshot keeps only
 * its compressed bytes and their original length, and comes back as the snapshot the agent sent.
 */
public class RequestSegmentDataTranslatorTest {

    @Test
    public void storedSnapshotIsReadBack() throws Exception {
        CallElement root = new CallElement();
        root.setWaitTime(12);
        root.setBlockTime(3);
        CallGraph callGraph = new CallGraph();
        callGraph.setRoot(root);
        TransactionSnapshotData original = new TransactionSnapshotData();
        original.setCallGraph(callGraph);

        ByteArrayOutputStream serialized = new ByteArrayOutputStream();
        // Closing the ObjectOutputStream flushes its buffered bytes into serialized before the
        // byte array and size are read.
        try (ObjectOutputStream out = new ObjectOutputStream(serialized)) {
            out.writeObject(original);
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        // Closing the DeflaterOutputStream finishes the deflate stream; without the close, the
        // compressed bytes would be incomplete.
        try (DeflaterOutputStream out = new DeflaterOutputStream(compressed)) {
            out.write(serialized.toByteArray());
        }
        TransactionSnapshotData uploaded = new TransactionSnapshotData();
        uploaded.setCompressed(true);
        uploaded.setCompressedData(compressed.toByteArray());
        // The original length is the serialized byte count, not the compressed count.
        uploaded.setOriginalLength(serialized.size());
        RequestSegmentData segment = new RequestSegmentData();
        segment.setHasDeepDiveData(true);
        segment.setSnapshotData(uploaded);

        RequestSegmentDataTranslator<RequestSegmentDataPoint, RequestSegmentData> translator = new RequestSegmentDataTranslator<>();
        RequestSegmentData read = translator.fromEventServiceDTO(translator.toEventServiceDTO(segment));

        // Block time 3 can only come back if the translator stored the compressed bytes and then
        // inflated and deserialised them.
        assertEquals(read.getSnapshotData().getCallGraph().getRoot().getBlockTime(), 3);
        // setTotalWaitTime is never called on segment, so 12 must come from the root's wait time
        // inside the decompressed snapshot.
        assertEquals(read.getTotalWaitTime(), 12);
    }
}

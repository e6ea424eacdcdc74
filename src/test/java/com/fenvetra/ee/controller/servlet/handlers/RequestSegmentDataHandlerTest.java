/*
 * Runs RequestSegmentDataHandler against mock servlet objects. It Java-serializes one
 * RequestSegmentData, wraps the bytes in a SnapshotDataRequest protobuf for node 3 and posts it to
 * the snapshot data URI. A captor checks that exactly one segment reached
 * IRequestSegmentDataWriter.addAll, and the test checks that the reply is a 200 with a parseable
 * SnapshotDataResponse. The writer comes from the Context, and the injector starts empty.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.context;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.initializeInjector;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.request;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.response;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.testng.Assert.assertEquals;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.agent.request.IRequestSegmentDataWriter;
import com.fenvetra.ee.dto.pb.DTOProtocolBuffers;
import com.google.protobuf.ByteString;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * A registered node uploads its request segments (the agent's validation, with the licence check,
 * stands in as passed): they reach the writer under the node and machine, and the agent gets the
 * protobuf reply.
 */
public class RequestSegmentDataHandlerTest {

    /**
     * The 1 in this path is the same number expected as the third argument of addAll.
     */
    private static final String URI = "/controller/instance/1/snapshotdata_PB_";

    /**
     * Clears the static injector holder after each test so bindings made by initializeInjector do
     * not carry over.
     */
    @AfterMethod
    public void resetInjector() {
        GuiceEJBInjectorHolder.resetInjector();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void segmentsOfARegisteredNodeReachTheWriter() throws Exception {
        IRequestSegmentDataWriter writer = mock(IRequestSegmentDataWriter.class);
        Context context = context(Map.of(IRequestSegmentDataWriter.class, writer));
        initializeInjector(Map.of());

        RequestSegmentData segment = new RequestSegmentData();
        // The server start time is set one second in the past, so the segment carries a past time.
        segment.setServerStartTime(System.currentTimeMillis() - 1000);
        ByteArrayOutputStream serialized = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(serialized)) {
            out.writeObject(segment);
        }
        // The segment goes in as Java-serialized bytes inside the protobuf's repeated field, one
        // entry per segment.
        byte[] body = DTOProtocolBuffers.SnapshotDataRequest.newBuilder().setAccountKey("account-key").setComponentNodeId(3)
                .addRequestSegmentData(ByteString.copyFrom(serialized.toByteArray())).build().toByteArray();

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        HttpServletResponse response = response(reply);
        new RequestSegmentDataHandler(context).handleRequest(URI, request(URI, body), response);

        // forClass only takes the raw Collection class, which is why the method suppresses
        // unchecked warnings.
        ArgumentCaptor<Collection<RequestSegmentData>> written = ArgumentCaptor.forClass(Collection.class);
        // The 3 is the node id from the body; the last argument is left unchecked with any().
        verify(writer).addAll(written.capture(), eq(3L), eq(1L), any());
        assertEquals(written.getValue().size(), 1);
        verify(response).setStatus(HttpServletResponse.SC_OK);
        // Fails the test by throwing if the reply bytes do not parse as a SnapshotDataResponse.
        DTOProtocolBuffers.SnapshotDataResponse.parseFrom(reply.toByteArray());
    }
}

/*
 * Sends one QueryStatMeasurement to WriteQueryStatRequestHandler with a Basic authorization
 * header. It checks that the measurement reaches the measurement store of a deep-stubbed
 * IDBMonService as one converted dbmon API measurement with query id 7. It then checks the reply:
 * the content length is set exactly once and equals the number of bytes written, and the body
 * contains the success message.
 */
package com.fenvetra.ee.controller.servlet.handlers.dbmon;

import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.body;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.context;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.initializeInjector;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.request;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.response;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.dto.dbmon.QueryStatMeasurement;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.rest.controller.request.dbmon.WriteQueryStatsRequest;
import com.fenvetra.ee.util.logging.NoOpLogger;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * A DB agent uploads query statistics: they reach the measurement store and the agent gets one
 * reply, so the next request on its kept-alive connection is read as a new request.
 */
public class WriteQueryStatRequestHandlerTest {

    private static final String URI = "/controller/instance/DBAGENT_MACHINE_ID/writeQueryStats";

    @AfterMethod
    public void resetInjector() {
        GuiceEJBInjectorHolder.resetInjector();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void queryStatsReachTheStoreAndTheAgentGetsOneReply() throws Exception {
        // With deep stubs, measurementStore() returns a mock that can be verified without further
        // setup.
        IDBMonService dbMonService = mock(IDBMonService.class, RETURNS_DEEP_STUBS);
        Context context = context(Map.of(IDBMonService.class, dbMonService));
        initializeInjector(Map.of());

        QueryStatMeasurement measurement = new QueryStatMeasurement();
        measurement.setQueryId(7);
        measurement.setServerId(3);
        measurement.setTimestamp(1_000_000L);
        // One value for measurement key 101; its content is not checked after conversion.
        measurement.setValues(Collections.singletonMap(101, 10L));
        WriteQueryStatsRequest upload = new WriteQueryStatsRequest(new NoOpLogger(), "localhost", 8090, "DBAGENT_MACHINE_ID");
        upload.setAccountKey("account-key");
        upload.setQueryStatsMeasurements(new QueryStatMeasurement[] {measurement});

        // The request helper returns a Mockito mock, which is what lets the next line stub its
        // authorization header.
        HttpServletRequest request = request(URI, body(upload));
        // Basic credentials built from plain text and Base64-encoded as the standard requires; the
        // handler reads this header from the request.
        when(request.getHeader("authorization")).thenReturn("Basic " + Base64.getEncoder()
                .encodeToString("singularity-agent@customer1:access-key".getBytes(StandardCharsets.UTF_8)));
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        HttpServletResponse response = response(reply);
        new WriteQueryStatRequestHandler(context).handleRequest(URI, request, response);

        // The store receives the dbmon API measurement type, so the captor checks the converted
        // objects, not the one sent.
        ArgumentCaptor<Collection<com.appdynamics.dbmon.api.dtos.QueryStatMeasurement>> stored = ArgumentCaptor.forClass(Collection.class);
        verify(dbMonService.measurementStore()).writeQueryStats(stored.capture());
        assertEquals(stored.getValue().size(), 1);
        // The int query id 7 set on the sent measurement comes back as the long 7 after
        // conversion.
        assertEquals(stored.getValue().iterator().next().getQueryId(), 7L);
        ArgumentCaptor<Integer> length = ArgumentCaptor.forClass(Integer.class);
        // verify without a count means exactly one setContentLength call, which gives the agent a
        // single declared reply length.
        verify(response).setContentLength(length.capture());
        // A declared length equal to the bytes written is what lets the agent find where this
        // reply ends on a kept-alive connection and read the next request as a new one.
        assertEquals(reply.size(), (int) length.getValue());
        // ISO-8859-1 maps every byte to one char, so the text search works whatever bytes surround
        // the message.
        assertTrue(new String(reply.toByteArray(), StandardCharsets.ISO_8859_1).contains("Successfully wrote Write Query Stats"));
    }
}

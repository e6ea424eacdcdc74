/*
 * Runs EventHandler against mock servlet objects. It Java-serializes one AgentEventData, wraps the
 * bytes in an EventDataRequest protobuf for node 3 and posts it. A captor then checks what reached
 * IEventReceiver.saveEvents, and the test checks that the reply is a 200 with a parseable
 * EventDataResponse. The receiver is reached through the helper-built Context, while the injector
 * starts empty.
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
import static org.testng.Assert.assertNotNull;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.agent.event.IEventReceiver;
import com.fenvetra.ee.dto.pb.DTOProtocolBuffers;
import com.fenvetra.ee.events.AgentEventData;
import com.google.protobuf.ByteString;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * A registered node uploads its events (the agent's validation, with the licence check, stands in
 * as passed): they are saved under the node and machine with a guid, and the agent gets the
 * protobuf reply.
 */
public class EventHandlerTest {

    /**
     * The instance segment of this path, 1, is the same number checked as the fourth argument of
     * saveEvents.
     */
    private static final String URI = "/controller/instance/1/events_PB_";

    /**
     * The injector holder is static, so it is reset after every test to keep one test's bindings
     * out of the next.
     */
    @AfterMethod
    public void resetInjector() {
        GuiceEJBInjectorHolder.resetInjector();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eventsOfARegisteredNodeAreSaved() throws Exception {
        IEventReceiver receiver = mock(IEventReceiver.class);
        Context context = context(Map.of(IEventReceiver.class, receiver));
        initializeInjector(Map.of());

        AgentEventData event = new AgentEventData();
        // Stamped one second before now, so the event carries a past time.
        event.setTimestamp(System.currentTimeMillis() - 1000);
        ByteArrayOutputStream serialized = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(serialized)) {
            out.writeObject(event);
        }
        // Each event is its own Java-serialized byte string inside the protobuf, so the handler
        // has to deserialize it back into AgentEventData.
        byte[] body = DTOProtocolBuffers.EventDataRequest.newBuilder().setAccountKey("account-key").setComponentNodeId(3)
                .addEvents(ByteString.copyFrom(serialized.toByteArray())).build().toByteArray();

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        HttpServletResponse response = response(reply);
        new EventHandler(context).handleRequest(URI, request(URI, body), response);

        ArgumentCaptor<List<AgentEventData>> saved = ArgumentCaptor.forClass(List.class);
        // The 3 is the component node id set in the request body; the captor holds the list the
        // handler built from the upload.
        verify(receiver).saveEvents(saved.capture(), eq(0L), eq(3L), eq(1L), any());
        assertEquals(saved.getValue().size(), 1);
        // The event was built without a guid, so a non-null one here shows the handler set it
        // before saving.
        assertNotNull(saved.getValue().get(0).getGuid());
        verify(response).setStatus(HttpServletResponse.SC_OK);
        // parseFrom throws, and so fails the test, if the reply bytes are not a valid
        // EventDataResponse.
        DTOProtocolBuffers.EventDataResponse.parseFrom(reply.toByteArray());
    }
}

/*
 * Serializes a GetCurrentTimeRequest with the shared AgentHandlerRequests helpers and passes it to
 * ControllerTimeHandler with the helpers' context and injector. It then checks that
 * "controller-time" in the payload of the serialized reply lies between clock readings taken
 * before and after handling. resetInjector clears the static injector after each test so later
 * tests start without it.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.body;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.context;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.initializeInjector;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.payload;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.request;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.response;
import static org.testng.Assert.assertTrue;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.rest.controller.request.GetCurrentTimeRequest;
import com.fenvetra.ee.util.logging.NoOpLogger;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * An agent asks for the controller's time and gets the time of its request.
 */
public class ControllerTimeHandlerTest {

    private static final String URI = "/controller/instance/1/current-time";

    @AfterMethod
    public void resetInjector() {
        GuiceEJBInjectorHolder.resetInjector();
    }

    @Test
    public void agentGetsTheControllersTime() throws Exception {
        Context context = context(Map.of());
        initializeInjector(Map.of());

        GetCurrentTimeRequest ask = new GetCurrentTimeRequest(new NoOpLogger());
        // The key matches "account-key", the key of the helpers' current account.
        ask.setAccountKey("account-key");
        byte[] body = body(ask);

        // The clock is read after the body is built, so the window covers only the handling.
        long before = System.currentTimeMillis();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        new ControllerTimeHandler(context).handleRequest(URI, request(URI, body), response(reply));
        long after = System.currentTimeMillis();

        long time = (Long) payload(reply).get("controller-time");
        // The bounds are inclusive because the millisecond clock can read the same value before
        // and after.
        assertTrue(time >= before && time <= after, time + " not in [" + before + ", " + after + "]");
    }
}

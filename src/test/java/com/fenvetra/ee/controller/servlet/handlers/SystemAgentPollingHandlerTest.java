/*
 * Drives SystemAgentPollingHandler for machine 100, the number in the polling URI. The machine
 * manager, reached through the Context, reports that machine's agent as disabled.
 * AgentOperationService, bound in the injector, returns one pending operation. The test reads the
 * handler's reply back as a map and checks that both facts reach the agent.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.body;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.context;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.initializeInjector;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.payload;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.request;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.response;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.fenvetra.ee.controller.api.dto.SystemAgentOperation;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.rest.controller.request.SystemAgentPollingConfigurationRequest;
import com.fenvetra.ee.util.logging.NoOpLogger;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * A machine agent polls (its validation, with the licence check, stands in as passed): it gets the
 * operations pending for its machine and is told to stop reporting when its machine's agent is
 * disabled.
 */
public class SystemAgentPollingHandlerTest {

    /**
     * The 100 here is the machine id that both mocks below are stubbed for.
     */
    private static final String URI = "/controller/instance/100/systemagentpolling";

    /**
     * Resets the static injector holder so the AgentOperationService binding from this test is not
     * seen by a later one.
     */
    @AfterMethod
    public void resetInjector() {
        GuiceEJBInjectorHolder.resetInjector();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pollingAnswersTheMachinesOperationsAndItsDisabledAgent() throws Exception {
        IMachineInstanceManagerInternal machines = mock(IMachineInstanceManagerInternal.class);
        // Only machine 100 is stubbed; for any other id the mock returns false.
        when(machines.isAgentDisabled(100L)).thenReturn(true);
        Context context = context(Map.of(IMachineInstanceManagerInternal.class, machines));
        SystemAgentOperation operation = new SystemAgentOperation();
        AgentOperationService operations = mock(AgentOperationService.class);
        when(operations.getMachineAgentOperationInfoForMachine(100L)).thenReturn(Collections.singletonList(operation));
        // AgentOperationService is bound in the injector rather than the Context, so the handler
        // looks the two services up by different routes.
        initializeInjector(Map.of(AgentOperationService.class, operations));

        // The poll carries nothing but the account key; the machine comes from the URI.
        SystemAgentPollingConfigurationRequest poll = new SystemAgentPollingConfigurationRequest(new NoOpLogger());
        poll.setAccountKey("account-key");

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        new SystemAgentPollingHandler(context).handleRequest(URI, request(URI, body(poll)), response(reply));

        // payload decodes what the handler wrote into reply, and the keys read below are the names
        // the agent sees.
        Map<String, Object> answer = payload(reply);
        assertEquals(answer.get("stop-agent-from-reporting"), Boolean.TRUE);
        assertEquals(((List<SystemAgentOperation>) answer.get("system-agent-operations")).size(), 1);
    }
}

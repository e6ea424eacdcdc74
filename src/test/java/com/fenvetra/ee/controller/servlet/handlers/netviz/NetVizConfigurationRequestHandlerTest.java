/*
 * Drives NetVizConfigurationRequestHandler for node 3 and agent 1. INetVizMetadataCache maps node
 * 3 to agent id 1 and that id to a NetVizAgent. INetVizAgentConfigResponseHandler holds a pending
 * configuration for node 3 with deleted flow group 9. Both are bound in the injector, and the
 * Context is empty. The test checks that the reply has monitoring on and the pending flow group,
 * and that agent 1 is made node 3's active agent.
 */
package com.fenvetra.ee.controller.servlet.handlers.netviz;

import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.body;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.context;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.initializeInjector;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.payload;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.request;
import static com.fenvetra.ee.controller.servlet.handlers.AgentHandlerRequests.response;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgent;
import com.appdynamics.netviz.api.dto.config.NetVizAgentConfigResponse;
import com.appdynamics.netviz.api.metadata.INetVizMetadataCache;
import com.appdynamics.netviz.impl.config.channel.response.INetVizAgentConfigResponseHandler;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.rest.controller.request.spi.NetVizControllerConfigurationRequest;
import com.fenvetra.ee.util.logging.NoOpLogger;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * A registered network agent asks for its configuration through its node (its validation, with the
 * licence check, stands in as passed): it becomes the node's active agent and gets the
 * configuration pending for the node, with monitoring on.
 */
public class NetVizConfigurationRequestHandlerTest {

    /**
     * The 1 in this path is the same number as the agent id the request carries.
     */
    private static final String URI = "/controller/instance/1/netvizagentconfiguration";

    /**
     * Resets the static injector holder so the two bindings made here end with this test.
     */
    @AfterMethod
    public void resetInjector() {
        GuiceEJBInjectorHolder.resetInjector();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registeredAgentGetsThePendingConfigurationOfItsNode() throws Exception {
        // Nothing is reached through the Context in this test; both services come from the
        // injector.
        Context context = context(Map.of());
        NetVizAgent agent = new NetVizAgent();
        agent.setUniqueHostId("host1");
        INetVizMetadataCache cache = mock(INetVizMetadataCache.class);
        // Only node 3 is stubbed; for any other node id the mock returns null instead of an
        // Optional.
        when(cache.getNetworkAgentIdByNodeId(3L)).thenReturn(Optional.of(1L));
        when(cache.getNetworkAgentByAgentId(1L)).thenReturn(Optional.of(agent));
        NetVizAgentConfigResponse pending = new NetVizAgentConfigResponse();
        pending.setDeletedFlowGroupIds(Collections.singletonList(9L));
        INetVizAgentConfigResponseHandler responses = mock(INetVizAgentConfigResponseHandler.class);
        // The pending configuration is looked up by node id 3, not by agent id.
        when(responses.getResponseConfig(3L)).thenReturn(Optional.of(pending));
        initializeInjector(Map.of(INetVizMetadataCache.class, cache, INetVizAgentConfigResponseHandler.class, responses));

        NetVizControllerConfigurationRequest ask = new NetVizControllerConfigurationRequest(new NoOpLogger());
        ask.setAccountKey("account-key");
        // The node id is sent as the string "3" and matches the long 3 used in the stubs, so the
        // handler has to turn it into a number.
        ask.setComponentNodeId("3");
        ask.setAgentId(1L);

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        new NetVizConfigurationRequestHandler(context).handleRequest(URI, request(URI, body(ask)), response(reply));

        Map<String, Object> answer = payload(reply);
        // The reply map uses the hyphenated key names the agent reads.
        assertEquals(answer.get("monitoring-disabled"), Boolean.FALSE);
        assertEquals(((Collection<Long>) answer.get("deleted-flow-group-ids")).iterator().next(), Long.valueOf(9L));
        // The handler records node 3 as the active node for agent 1, the id the request carried.
        verify(cache).setActiveNodeIdForAgentId(1L, 3L);
    }
}

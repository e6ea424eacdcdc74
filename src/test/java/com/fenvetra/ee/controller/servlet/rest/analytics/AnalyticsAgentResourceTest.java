/*
 * Calls the resource's internal methods directly, with no HTTP container. Before that, it installs
 * a mocked Context whose global beans include a mocked agent manager that returns an agent with id
 * 7 for host1. Each result is turned into a JSON tree by a plain Jackson ObjectMapper. The test
 * checks the exact registration JSON and two fields of the configuration. tearDown puts back the
 * Context that was in place before, so later tests see it.
 */
package com.fenvetra.ee.controller.servlet.rest.analytics;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.analytics.log.shared.dto.AgentRegistrationRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.services.model.IAccountConfigurationManager;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsAgentManager;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * An analytics agent registers and reads its configuration; both answers are written as JSON, as
 * the /controller/rest servlet writes them.
 */
public class AnalyticsAgentResourceTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private Context previousContext;

    @AfterMethod
    public void tearDown() {
        ContextImpl.setInstance(previousContext);
    }

    @Test
    public void agentRegistersAndReadsItsConfiguration() throws Exception {
        IAnalyticsAgentManager agentManager = mock(IAnalyticsAgentManager.class);
        AAppDynamicsAgent agent = new AAppDynamicsAgent();
        agent.setId(7L);
        // Only the host name is matched exactly; any() and the other matchers accept every value,
        // so the test does not depend on how the resource maps the other request fields.
        when(agentManager.register(eq("host1"), anyInt(), anyInt(), anyInt(), anyInt(), anyString(), anyString(), any(),
                anyBoolean())).thenReturn(agent);
        Context context = mock(Context.class);
        when(context.getGlobalBeanInstance(IAnalyticsAgentManager.class)).thenReturn(agentManager);
        // A bare mock: the resource can fetch this bean, but its calls return only default values.
        when(context.getGlobalBeanInstance(IAccountConfigurationManager.class)).thenReturn(mock(IAccountConfigurationManager.class));
        previousContext = ContextImpl.getInstance();
        // Set before the resource is constructed, in case the resource reads its beans when it is
        // created.
        ContextImpl.setInstance(context);
        AnalyticsAgentResource resource = new AnalyticsAgentResource();

        // The request JSON is read with the same mapper, so AgentRegistrationRequest must accept
        // these five properties.
        JsonNode registration = MAPPER.valueToTree(resource.saveAgentInternal(MAPPER.readValue(
                "{\"name\":\"agent1\",\"hostName\":\"host1\",\"majorVersion\":4,\"agentRuntime\":\"java\",\"installDir\":\"/opt\"}",
                AgentRegistrationRequest.class)));
        // Agent id 7 is the id the mocked register returned, so the configuration is read for the
        // agent that just registered.
        JsonNode configuration = MAPPER.valueToTree(resource.getLogSourceConfigsForAgentInternal(7L, 0L));

        // Comparing the whole string fixes the property order and shows that no other properties
        // are serialized.
        assertEquals(registration.toString(), "{\"agentId\":7,\"enabled\":true}");
        // 300000 milliseconds is five minutes.
        assertEquals(configuration.get("configSyncIntervalMillis").asLong(), 300000L);
        assertEquals(configuration.get("disableAllSources").asBoolean(), false);
    }
}

/*
 * Drives AgentRegistrationHandler over a real AgentRegistrationServiceImpl whose collaborators are
 * all mocks. The service's own find-or-create logic runs, while persistence and account lookups
 * are stubbed. The ids chain through the stubs: application 11 keys the tier lookup, tier 21
 * becomes the node's component, and node 31 with machine 5 comes back in the response. The event
 * bus mock is captured to read the one metric tree event.
 */
package com.fenvetra.ee.controller.autoregistration;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.metricbrowser.event.ACNMetricTreeEvent;
import com.appdynamics.modules.apm.registration.agent.impl.service.AgentRegistrationServiceImpl;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationRequest;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationResponse;
import com.appdynamics.modules.apm.registration.agent.service.ApplicationComponentCreator;
import com.appdynamics.modules.apm.registration.agent.service.ApplicationCreator;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.events.IEventBus;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.model.IAgentBusinessTransactionConfigurationManager;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * An app agent registers: its application and tier are found or created, its node is found or
 * created and a new node is placed in the tier, the response names the node's ids, and a first
 * registration adds the node to the metric tree.
 */
public class AgentRegistrationHandlerTest {

    @Test
    public void registrationAnswersIdsAndAddsNewNodeToMetricTree() throws Exception {
        // Component manager, account manager and event bus are the mocks the assertions read.
        // Application and tier creators decide the ids the service sees.
        IApplicationComponentManagerInternal components = mock(IApplicationComponentManagerInternal.class);
        IUserAccountManager accounts = mock(IUserAccountManager.class);
        IEventBus eventBus = mock(IEventBus.class);
        ApplicationCreator applications = mock(ApplicationCreator.class);
        ApplicationComponentCreator tiers = mock(ApplicationComponentCreator.class);
        Application application = new Application();
        application.setId(11);
        // Application id 11 is the first key of the tier stub below. Mockito returns null for
        // unmatched calls, so a service that passed another id would get no tier.
        when(applications.getOrCreateApplication("shop")).thenReturn(application);
        ApplicationComponent tier = new ApplicationComponent();
        tier.setId(21);
        when(tiers.getOrCreateApplicationComponent(11, "web", AgentType.APP_AGENT)).thenReturn(tier);
        ApplicationComponentNode node = new ApplicationComponentNode();
        node.setId(31);
        node.setMachineId(5);
        // Once one matcher is used, Mockito needs matchers for every argument, hence eq() around
        // the host, node unique id and agent type. All other arguments match anything.
        when(components.registerApplicationComponentNode(eq("host-1"), eq("node-uid"), any(), any(), eq(AgentType.APP_AGENT),
                any(), any(), any(), anyInt(), any(), anyBoolean())).thenReturn(node);
        // The update stub hands back the very node object it receives. Fields the service sets
        // before updating, such as component id and name, can therefore be read from the local
        // node afterwards.
        when(components.updateApplicationComponentNode(node)).thenReturn(node);
        // Node 31 maps back to application 11, and the current account is 2. These match the
        // application and account ids the metric tree event is expected to carry.
        when(components.getApplicationIdByNodeId(31)).thenReturn(11L);
        when(accounts.getCurrentAccountId()).thenReturn(2L);
        // The business transaction configuration manager and configuration manager are bare mocks,
        // so any calls on them return Mockito defaults.
        AgentRegistrationHandler handler = new AgentRegistrationHandler(new AgentRegistrationServiceImpl(components,
                mock(IAgentBusinessTransactionConfigurationManager.class), mock(IConfigurationManagerInternal.class), accounts,
                applications, tiers),
                eventBus);

        // The true initial-registration flag is the case that should produce the ADD event.
        // Application "shop" and tier "web" match the creator stubs, and "host-1" and "node-uid"
        // match the register stub.
        AgentControllerRegistrationRequest request = AgentControllerRegistrationRequest.builder().agentType(AgentType.APP_AGENT)
                .applicationName("shop").tierName("web").nodeName("web-1").uniqueHostInformation("host-1")
                .nodeUniqueId("node-uid").initialAgentRegistrationAttempt(true).build();
        // The key string and the mocked logger are not stubbed, so nothing in the expected values
        // depends on them.
        AgentControllerRegistrationResponse response = handler.handleAgentRegistrationRequest("key", request, mock(ContextualLogger.class));

        // Packing the four ids into arrays checks them in one assertion. TestNG compares the
        // arrays element by element, in the order application, tier, node, machine.
        assertEquals(new long[] {response.getApplicationId(), response.getTierId(), response.getNodeId(), response.getMachineId()},
                new long[] {11, 21, 31, 5});
        // The register stub created the node with no component or name. So 21 and "web-1" here
        // were written by the service: the tier id from the tier stub and the node name from the
        // request.
        assertEquals(new Object[] {node.getComponentId(), node.getName()}, new Object[] {21L, "web-1"});
        ArgumentCaptor<ACNMetricTreeEvent> event = ArgumentCaptor.forClass(ACNMetricTreeEvent.class);
        // verify without a count means exactly one enqueueEvent call. A second event, or none,
        // fails here.
        verify(eventBus).enqueueEvent(event.capture());
        // Expected values trace back to the stubs: ADD for a first registration, account 2 from
        // the account manager, application 11 from the node lookup, tier 21 and node 31.
        assertEquals(new Object[] {event.getValue().getType(), event.getValue().getAccountId(), event.getValue().getApplicationId(),
                        event.getValue().getComponentId(), event.getValue().getNodeId()},
                new Object[] {ApplicationMetricTreeEventType.ADD, 2L, 11L, 21L, 31L});
    }
}

/*
 * Drives the agent registration service through one app agent's first registration, with every
 * collaborator mocked except ApplicationCreatorImpl, which runs for real over a mocked application
 * manager. The helper builds the registration request from a mocked agent payload wrapped in two
 * builders. The service then resolves the application by name, creates it when the lookup throws,
 * gets the tier by the new application's id, and registers and updates the node. Argument captors
 * and verifications check what reached each collaborator, and the returned response is checked for
 * its ids. A second test runs the creator alone to show that a found application is returned
 * without any create call.
 */
package com.appdynamics.modules.apm.registration.agent.impl.service;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;

import com.appdynamics.apm.configuration.converter.AgentRegistrationAndConfigurationRequestBuilder;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationRequest;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationResponse;
import com.appdynamics.modules.apm.registration.agent.model.RegistrationConfig;
import com.appdynamics.modules.apm.registration.agent.service.ApplicationComponentCreator;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.model.IAgentBusinessTransactionConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.autoregistration.AgentRegistrationRequestBuilder;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.rest.controller.request.spi.controller.IAppAgentControllerConfigurationRequest;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * An app agent of an application the account does not have yet registers: the application is
 * created, the node is registered under the unique id the agent sends, and the reply's backend
 * configuration is the one of the agent's machine and node.
 */
public class AgentRegistrationServiceImplTest {

    @Test
    public void anAgentOfANewApplicationRegistersItsApplicationTierAndNode() throws Exception {
        IApplicationManager applicationManager = mock(IApplicationManager.class);
        // The thrown ObjectNotFoundException is what sends ApplicationCreatorImpl down its create
        // branch; stubbing a return value here would take the found path instead, which the second
        // test covers.
        when(applicationManager.getApplicationByName("shop")).thenThrow(new ObjectNotFoundException("Application [shop] not found"));
        Application application = new Application();
        application.setId(11);
        // The created application carries id 11, and the tier stub below only answers for
        // application id 11, so the service must pass on the id of the application it created.
        when(applicationManager.createApplicationDupsOk(any(Application.class))).thenReturn(application);
        ApplicationComponentCreator tiers = mock(ApplicationComponentCreator.class);
        ApplicationComponent tier = new ApplicationComponent();
        tier.setId(21);
        // Stubbed with exact arguments: 11 is the created application, while "web" and APP_AGENT
        // are what the payload reports. A call with any other arguments gets null from the mock,
        // and the tier id check would then fail.
        when(tiers.getOrCreateApplicationComponent(11, "web", AgentType.APP_AGENT)).thenReturn(tier);
        IApplicationComponentManagerInternal components = mock(IApplicationComponentManagerInternal.class);
        ApplicationComponentNode node = new ApplicationComponentNode();
        node.setId(31);
        node.setMachineId(5);
        // Mockito needs every argument to be a matcher once one of them is, hence eq around the
        // two fixed strings. Only the host information "host-1" and the node name "web-1" are
        // pinned; the rest match anything.
        when(components.registerApplicationComponentNode(eq("host-1"), eq("web-1"), any(), any(), eq(AgentType.APP_AGENT),
                any(), any(), any(), anyInt(), any(), anyBoolean())).thenReturn(node);
        // The update hands back the same node, so id 31 and machine id 5 survive into the response
        // and into the backend configuration lookup.
        when(components.updateApplicationComponentNode(node)).thenReturn(node);
        // Node 31 maps back to application 11, the same id the created application has, so any
        // lookup the service makes from the node agrees with the application it created.
        when(components.getApplicationIdByNodeId(31)).thenReturn(11L);
        IAgentBusinessTransactionConfigurationManager btConfig = mock(IAgentBusinessTransactionConfigurationManager.class);
        // The configuration manager and user account manager are unstubbed mocks; each of their
        // non-void calls returns Mockito's default value.
        AgentRegistrationServiceImpl service = new AgentRegistrationServiceImpl(components, btConfig,
                mock(IConfigurationManagerInternal.class), mock(IUserAccountManager.class),
                new ApplicationCreatorImpl(applicationManager), tiers);

        // An empty RegistrationConfig, the key "key" and a mocked logger are passed through
        // unchanged; the test checks none of them.
        AgentControllerRegistrationResponse response = service.handleAgentRegistrationRequest(agentRequest(),
                new RegistrationConfig(), "key", mock(ContextualLogger.class));

        ArgumentCaptor<Application> created = ArgumentCaptor.forClass(Application.class);
        // Verifies exactly one create call and captures the Application it was given, so its name
        // can be checked.
        verify(applicationManager).createApplicationDupsOk(created.capture());
        assertEquals(created.getValue().getName(), "shop");
        // The three ids are packed into long arrays so one TestNG assertEquals compares them
        // element by element: application 11, tier 21, node 31.
        assertEquals(new long[] {response.getApplicationId(), response.getTierId(), response.getNodeId()}, new long[] {11, 21, 31});
        // The backend configuration must be read for machine 5 and node 31, both taken from the
        // registered node, with 0 as the third argument.
        verify(btConfig).getResolvedBackendConfigFromCacheOldWay(5L, 31L, 0L);
    }

    @Test
    public void anExistingApplicationIsFoundNotCreated() throws Exception {
        IApplicationManager applicationManager = mock(IApplicationManager.class);
        Application application = new Application();
        when(applicationManager.getApplicationByName("shop")).thenReturn(application);

        // assertSame checks identity, so the creator must return the very object the manager
        // found, not a copy.
        assertSame(new ApplicationCreatorImpl(applicationManager).getOrCreateApplication("shop"), application);
        // A found application must never lead to a create call.
        verify(applicationManager, never()).createApplicationDupsOk(any(Application.class));
    }

    /**
     * The registration request as the app agent's first configuration request gives it.
     */
    private static AgentControllerRegistrationRequest agentRequest() {
        // Only the getters stubbed here return values; any other payload getter the service reads
        // returns Mockito's default.
        IAppAgentControllerConfigurationRequest payload = mock(IAppAgentControllerConfigurationRequest.class);
        when(payload.getApplicationName()).thenReturn("shop");
        when(payload.getApplicationComponentName()).thenReturn("web");
        when(payload.getNodeName()).thenReturn("web-1");
        // The node name and the unique id are both "web-1", so the registration stub that pins
        // "web-1" matches whichever of the two the service passes.
        when(payload.getNodeUniqueId()).thenReturn("web-1");
        when(payload.getUniqueHostInformation()).thenReturn("host-1");
        when(payload.getMachineInfo()).thenReturn("os.name=Linux");
        when(payload.getAgentType()).thenReturn(AgentType.APP_AGENT);
        when(payload.getAgentVersion()).thenReturn("4.5.0.0");
        // The inner builder wraps the payload together with the request URI, and the outer builder
        // turns that into the AgentControllerRegistrationRequest the service takes.
        return AgentRegistrationRequestBuilder.builder().setAgentRequest(AgentRegistrationAndConfigurationRequestBuilder.builder()
                .setAgentRequest(payload).setRequestUri("/controller/instance/0/applicationConfiguration_PB_").build()).build();
    }
}

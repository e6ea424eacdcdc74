/*
 * Runs the machine agent path of AgentAutoRegistrationUtilImpl with mocked creators and managers.
 * The application is resolved by name through ApplicationCreator, and the tier through
 * ApplicationComponentCreator using the application's id. Because no node of the machine exists in
 * that application yet, the util creates one. The created node is captured from the tier manager
 * and checked for its tier, machine, name and node type.
 */
package com.appdynamics.modules.apm.registration.agent.impl.util;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;

import com.appdynamics.apm.controller.api.metadata.cache.ApmMetadataCache;
import com.appdynamics.modules.apm.registration.agent.model.AgentAutoRegistrationInfo;
import com.appdynamics.modules.apm.registration.agent.model.RegistrationConfig;
import com.appdynamics.modules.apm.registration.agent.service.ApplicationComponentCreator;
import com.appdynamics.modules.apm.registration.agent.service.ApplicationCreator;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.NodeType;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.manage.IMachineInstanceManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IComponentTypeManager;
import com.fenvetra.ee.controller.api.services.model.IEventReceiverManager;
import com.fenvetra.ee.controller.api.services.model.INodeTypeManager;

import java.util.Collections;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * A machine agent that names an application and tier at registration gets a node of its machine in
 * that tier.
 */
public class AgentAutoRegistrationUtilImplTest {

    /**
     * The application gets id 3 and the tier id 4; the tier stub only answers for application 3,
     * which links the two lookups.
     */
    @Test
    public void machineAgentNamingApplicationAndTierGetsANodeOfItsMachineInTheTier() throws Exception {
        Application application = new Application();
        application.setId(3);
        ApplicationComponent tier = new ApplicationComponent();
        tier.setId(4);
        ApplicationCreator applications = mock(ApplicationCreator.class);
        when(applications.getOrCreateApplication("G2App")).thenReturn(application);
        ApplicationComponentCreator tiers = mock(ApplicationComponentCreator.class);
        // Pinned to application 3, tier "web" and MACHINE_AGENT, matching the info passed below.
        // Any other arguments get null from the mock.
        when(tiers.getOrCreateApplicationComponent(3, "web", AgentType.MACHINE_AGENT)).thenReturn(tier);
        IApplicationComponentManager tierManager = mock(IApplicationComponentManager.class);
        // Any machine and application pair yields no existing nodes, so the util finds nothing to
        // reuse and takes the creation path.
        when(tierManager.getApplicationComponentNodesByMachineIdAndAppId(anyLong(), anyLong())).thenReturn(Collections.emptyList());
        NodeType other = new NodeType();
        INodeTypeManager nodeTypes = mock(INodeTypeManager.class);
        // The node type the util assigns comes from this stub; the identity check at the end
        // proves the util uses getOtherNodeType rather than building a type of its own.
        when(nodeTypes.getOtherNodeType()).thenReturn(other);
        MachineInstance machine = new MachineInstance();
        // Machine id 100 and name "mhost" are the values the created node is expected to carry.
        machine.setId(100);
        machine.setName("mhost");

        // The info names host "mhost", tier "web" and the single application "G2App" for a
        // MACHINE_AGENT. The other arguments (null, false, false) are not what this test checks.
        new AgentAutoRegistrationUtilImpl(mock(IApplicationManager.class), tierManager, mock(IMachineInstanceManager.class),
                mock(IEventReceiverManager.class), mock(IComponentTypeManager.class), nodeTypes, mock(RegistrationConfig.class),
                mock(ContextualLogger.class), mock(ApmMetadataCache.class), applications, tiers)
                .autoRegisterMachineAgent(new AgentAutoRegistrationInfo("mhost", "web", null, false, false,
                        Collections.singleton("G2App"), AgentType.MACHINE_AGENT), machine);

        ArgumentCaptor<ApplicationComponentNode> node = ArgumentCaptor.forClass(ApplicationComponentNode.class);
        // Verifies that exactly one node was created through the tier manager, with false as the
        // second argument, and captures that node.
        verify(tierManager).createApplicationComponentNodeDupsOk(node.capture(), eq(false));
        // Tier 4 and machine 100 show that both ids reached the node; its name "mhost" equals the
        // machine's name.
        assertEquals(node.getValue().getComponentId(), 4L);
        assertEquals(node.getValue().getMachineId(), 100L);
        assertEquals(node.getValue().getName(), "mhost");
        assertSame(node.getValue().getNodeType(), other);
    }
}

/*
 * Runs once per registering machine agent. autoRegisterMachineAgent checks that an application and
 * a tier are named, cuts the application list to one when the configuration allows only one
 * application per machine, and calls registerInApplication for each non-blank name.
 * registerInApplication resolves the application and tier through the two creator services, reads
 * the machine's existing nodes in that application, and then either stops or writes a dummy node
 * that ties the machine to the tier. A ServerException for one application is logged and does not
 * stop the others.
 */
package com.appdynamics.modules.apm.registration.agent.impl.util;

import com.appdynamics.apm.controller.api.metadata.cache.ApmMetadataCache;
import com.appdynamics.modules.apm.registration.agent.model.AgentAutoRegistrationInfo;
import com.appdynamics.modules.apm.registration.agent.model.RegistrationConfig;
import com.appdynamics.modules.apm.registration.agent.service.AgentAutoRegistrationUtil;
import com.appdynamics.modules.apm.registration.agent.service.ApplicationComponentCreator;
import com.appdynamics.modules.apm.registration.agent.service.ApplicationCreator;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.NodeType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.manage.IMachineInstanceManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IComponentTypeManager;
import com.fenvetra.ee.controller.api.services.model.IEventReceiverManager;
import com.fenvetra.ee.controller.api.services.model.INodeTypeManager;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Associates a registering machine agent with the applications and tier it names. For each
 * application (created when missing) the machine gets a placeholder node in the named tier (created
 * when missing), unless it already has a node of that application in that tier. A machine that
 * names no application or no tier stays unassociated.
 */
public class AgentAutoRegistrationUtilImpl implements AgentAutoRegistrationUtil {

    private final IApplicationManager applicationManager;
    private final IApplicationComponentManager tierManager;
    private final IMachineInstanceManager machineManager;
    private final IEventReceiverManager eventReceiver;
    private final IComponentTypeManager componentTypeManager;
    private final INodeTypeManager nodeTypeManager;
    /**
     * Consulted only to decide whether one machine may join several applications.
     */
    private final RegistrationConfig registrationConfig;
    /**
     * Shared by every call; debug messages are built only when debug logging is enabled.
     */
    private final ContextualLogger logger;
    private final ApmMetadataCache apmServicesCacheManager;
    /**
     * Find-or-create delegates for applications and tiers, used in that order by
     * registerInApplication.
     */
    private final ApplicationCreator applicationCreator;
    private final ApplicationComponentCreator applicationComponentCreator;

    public AgentAutoRegistrationUtilImpl(IApplicationManager applicationManager,
                                         IApplicationComponentManager tierManager,
                                         IMachineInstanceManager machineManager,
                                         IEventReceiverManager eventReceiver,
                                         IComponentTypeManager componentTypeManager,
                                         INodeTypeManager nodeTypeManager,
                                         RegistrationConfig registrationConfig,
                                         ContextualLogger logger,
                                         ApmMetadataCache apmServicesCacheManager,
                                         ApplicationCreator applicationCreator,
                                         ApplicationComponentCreator applicationComponentCreator) {
        this.applicationManager = applicationManager;
        this.tierManager = tierManager;
        this.machineManager = machineManager;
        this.eventReceiver = eventReceiver;
        this.componentTypeManager = componentTypeManager;
        this.nodeTypeManager = nodeTypeManager;
        this.registrationConfig = registrationConfig;
        this.logger = logger;
        this.apmServicesCacheManager = apmServicesCacheManager;
        this.applicationCreator = applicationCreator;
        this.applicationComponentCreator = applicationComponentCreator;
    }

    @Override
    public void autoRegisterMachineAgent(AgentAutoRegistrationInfo registrationInfo, MachineInstance machine) {
        Set<String> applicationNames = registrationInfo.getApplicationNames();
        String tierName = registrationInfo.getApplicationComponentName();
        // A null or empty set, or a tier name that is null, empty or whitespace-only, ends the
        // call with at most a debug message, and nothing is created.
        if (applicationNames == null || applicationNames.isEmpty() || isBlank(tierName)) {
            if (logger.isDebugEnabled()) {
                logger.debug("Machine agent on machine " + machine.getId() + " names no application and tier; not associating it");
            }
            return;
        }

        // Copied into a list so that a first name can be picked and a sublist taken. The order is
        // the set's iteration order, so which name counts as first depends on the Set the caller
        // supplied.
        List<String> names = new ArrayList<>(applicationNames);
        // Example: names {A, B} with multiple applications disabled logs a warning and keeps one
        // of them; with the setting enabled, both are processed in turn.
        if (names.size() > 1 && !registrationConfig.isMultipleAppsPerMachineEnabled()) {
            logger.warn("Machine agent on machine " + machine.getId() + " names " + names.size()
                    + " applications but one application per machine is allowed; using " + names.get(0));
            // The sublist is a view of the copied list, so the caller's set is left unchanged.
            names = names.subList(0, 1);
        }

        for (String applicationName : names) {
            // A blank entry is skipped silently, and the remaining names are still processed.
            if (isBlank(applicationName)) {
                continue;
            }
            // Catching per application keeps the associations already made for earlier names and
            // still tries the later names; only ServerException is caught, so other exceptions end
            // the whole call.
            try {
                registerInApplication(applicationName, tierName, registrationInfo, machine);
            } catch (ServerException e) {
                logger.error("Failed to associate machine " + machine.getId() + " with application " + applicationName
                        + " and tier " + tierName, e);
            }
        }
    }

    private void registerInApplication(String applicationName, String tierName, AgentAutoRegistrationInfo registrationInfo,
                                       MachineInstance machine) throws ServerException {
        // The application is resolved first because both the tier lookup and the node query need
        // its id.
        Application application = applicationCreator.getOrCreateApplication(applicationName);

        // A null agent type falls back to MACHINE_AGENT, and this same value chooses both the
        // tier's component type and the node type below.
        AgentType agentType = registrationInfo.getAgentType() != null ? registrationInfo.getAgentType() : AgentType.MACHINE_AGENT;
        ApplicationComponent tier = applicationComponentCreator.getOrCreateApplicationComponent(application.getId(), tierName, agentType);

        // Returns all nodes of this machine in this application, across every tier; a null result
        // is treated like an empty list and leads to creation.
        List<ApplicationComponentNode> machineNodes =
                tierManager.getApplicationComponentNodesByMachineIdAndAppId(machine.getId(), application.getId());
        if (machineNodes != null) {
            for (ApplicationComponentNode machineNode : machineNodes) {
                // Example: if the machine has a node with component id 9 and the resolved tier's
                // id is 9, the method returns without creating anything or logging.
                if (machineNode.getComponentId() == tier.getId()) {
                    // already associated with this tier
                    return;
                }
            }
            // This point is reached only when no node is in this tier. Nodes in other tiers block
            // creation unless a move or a forced registration was requested; with either flag set,
            // a new node is added here, and this method leaves the nodes in other tiers as they
            // are.
            if (!machineNodes.isEmpty() && !registrationInfo.isMoveNodeRequested() && !registrationInfo.isForceAgentRegistrationConfig()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Machine " + machine.getId() + " already has nodes in application " + applicationName
                            + " outside tier " + tierName + " and no move was requested");
                }
                return;
            }
        }

        ApplicationComponentNode node = new ApplicationComponentNode();
        // The node name comes from the registration info when that name is not blank, and from the
        // machine's name otherwise.
        node.setName(!isBlank(registrationInfo.getApplicationComponentNodeName())
                ? registrationInfo.getApplicationComponentNodeName() : machine.getName());
        node.setComponentId(tier.getId());
        node.setMachineId(machine.getId());
        // only the DB agents have a node type of their own; a machine agent's node is of the other type
        NodeType nodeType = nodeTypeManager.getNodeTypeByAgentType(agentType);
        // If no node type is found for the agent type, the other node type is used, so the node
        // always gets a type.
        node.setNodeType(nodeType != null ? nodeType : nodeTypeManager.getOtherNodeType());
        node.setDummyNode(true);
        // The unique local id is derived by the entity helper from the application id alone, not
        // from the machine or the tier.
        node.setUniqueLocalId(ApplicationComponentNodeEntity.getNodeUniqueLocalIdForDummyNode(application.getId()));
        // The info message below is logged only if this call returns. A ServerException from it
        // reaches the loop in autoRegisterMachineAgent and is logged there instead.
        tierManager.createApplicationComponentNodeDupsOk(node, false);
        logger.info("Associated machine " + machine.getId() + " with tier " + tierName + " of application " + applicationName);
    }

    /**
     * Treats null, empty and whitespace-only strings alike. String.trim strips leading and
     * trailing characters up to U+0020.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}

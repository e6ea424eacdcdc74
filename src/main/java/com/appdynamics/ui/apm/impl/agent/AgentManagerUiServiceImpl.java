/*
 * Each public method delegates to the agent manager or the application component manager taken
 * from the UI service locator, adding only the translation the UI needs. Reading a configuration
 * turns the payload's node, tier and application ids into one hierarchical key. The tree method
 * joins the application's tiers, their nodes and the set of entities with their own configuration
 * into AgentConfigTree entries. Enabling and disabling set the same disabled property, with
 * opposite values, on the agents of the listed applications.
 */
package com.appdynamics.ui.apm.impl.agent;

import com.appdynamics.ui.api.apm.agent.AgentManagerUiService;
import com.appdynamics.ui.api.apm.dto.AgentConfigTree;
import com.appdynamics.ui.api.apm.dto.HierarchicalConfigData;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AgentConfiguration;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Agent properties kept per application, tier and node (the hierarchical agent configuration),
 * and turning the agents of applications on and off, through the agent manager.
 */
public class AgentManagerUiServiceImpl extends AUiService implements AgentManagerUiService {

    @Override
    public void enableAgentByApplicationId(long[] applicationIds) throws ServerException {
        // Passing false clears the disabled property on the agents of the listed applications; the
        // disable method passes true.
        getAgentManager().setAgentDisabledPropertyOnAllAgentsOfApplications(applicationIds, false);
    }

    @Override
    public void disableAgentByApplicationId(long[] applicationIds) throws ServerException {
        getAgentManager().setAgentDisabledPropertyOnAllAgentsOfApplications(applicationIds, true);
    }

    /**
     * The configuration in force at the most specific level the payload names: the node when it
     * has one, else the tier, else the application.
     */
    @Override
    public AgentConfiguration getAgentConfiguration(HierarchicalConfigData payload) throws ServerException {
        EntityDefinition entity;
        // Ids above zero count as set, so zero or a negative id falls through: nodeId 0 with
        // tierId 12 gives tier entity 12, and both 0 gives the application.
        if (payload.getNodeId() > 0) {
            entity = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, payload.getNodeId());
        } else if (payload.getTierId() > 0) {
            entity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, payload.getTierId());
        } else {
            entity = new EntityDefinition(EntityType.APPLICATION, payload.getApplicationId());
        }
        // A missing agent type stays null; a name not in AgentType makes valueOf throw
        // IllegalArgumentException.
        AgentType agentType = payload.getAgentType() == null ? null : AgentType.valueOf(payload.getAgentType());
        return getAgentManager().getAgentConfiguration(new HierarchicalConfigKey(entity, agentType), true);
    }

    @Override
    public AgentConfiguration updateAgentConfiguration(AgentConfiguration agentConfiguration) throws ServerException {
        return getAgentManager().updateAgentConfiguration(agentConfiguration);
    }

    @Override
    public ApplicationComponent[] getAllApplicationComponents(long applicationId) throws ServerException {
        return getComponentManager().getAllApplicationComponents(applicationId);
    }

    @Override
    public ApplicationComponentNode[] getApplicationComponentNodesByIds(long... ids) throws ServerException {
        return getComponentManager().getApplicationComponentNodesById(ids);
    }

    /**
     * One entry per tier of the application with its nodes as children; an entry is customized
     * when its tier or node has an agent configuration of its own.
     */
    @Override
    public List<AgentConfigTree> getAllApplicationComponentsWithNodes(long applicationId) throws ServerException {
        Application application = getApplicationById(applicationId);
        // The application entry is not returned; it only serves as the parent of every tier entry.
        AgentConfigTree applicationEntry = new AgentConfigTree(application, EntityType.APPLICATION, null, null);
        // Entry ids are EntityDefinition strings, the same form createEntry gives tiers and nodes.
        applicationEntry.setId(new EntityDefinition(EntityType.APPLICATION, applicationId).toString());

        // Entities that carry their own configuration; a tier or node counts as customized only
        // when an equal EntityDefinition is in this set, so matching relies on EntityDefinition
        // equality.
        Set<EntityDefinition> customized = new HashSet<EntityDefinition>();
        AgentConfiguration[] configurations = getAgentManager().getAllSummaryAgentConfigurationsUnderApplication(applicationId);
        if (configurations != null) {
            for (AgentConfiguration configuration : configurations) {
                if (configuration.getAttachedEntity() != null) {
                    customized.add(configuration.getAttachedEntity());
                }
            }
        }

        List<AgentConfigTree> tiers = new ArrayList<AgentConfigTree>();
        ApplicationComponent[] components = getComponentManager().getAllApplicationComponents(applicationId);
        // No tiers gives an empty list, not null.
        if (components == null) {
            return tiers;
        }
        for (ApplicationComponent component : components) {
            // Nodes take their tier's agent type and type name; a tier with no component type gets
            // null for both.
            AgentType agentType = component.getComponentType() == null ? null : component.getComponentType().getAgentType();
            String componentType = component.getComponentType() == null ? null : component.getComponentType().getName();
            AgentConfigTree tier = createEntry(component.getId(), new AgentConfigTree(component,
                    EntityType.APPLICATION_COMPONENT, agentType, componentType), customized);
            tier.setParentObject(applicationEntry);

            List<AgentConfigTree> nodes = new ArrayList<AgentConfigTree>();
            // Nodes are fetched with one component manager call per tier.
            ApplicationComponentNode[] componentNodes = getComponentManager().getApplicationComponentNodesByComponentId(component.getId());
            if (componentNodes != null) {
                for (ApplicationComponentNode componentNode : componentNodes) {
                    AgentConfigTree node = createEntry(componentNode.getId(), new AgentConfigTree(componentNode,
                            EntityType.APPLICATION_COMPONENT_NODE, agentType, componentType), customized);
                    node.setParentObject(tier);
                    nodes.add(node);
                }
            }
            // A tier without nodes gets an empty list as its children.
            tier.setChildren(nodes);
            tiers.add(tier);
        }
        return tiers;
    }

    /**
     * Builds the key from the entry's entity type and the given id, stores its string as the entry
     * id and marks the entry customized when that key is among the configured entities.
     */
    private static AgentConfigTree createEntry(long id, AgentConfigTree entry, Set<EntityDefinition> customized) {
        EntityDefinition entity = new EntityDefinition(entry.getEntityType(), id);
        entry.setId(entity.toString());
        entry.setCustomized(customized.contains(entity));
        return entry;
    }

    /**
     * The first key is the source, the second the target.
     */
    @Override
    public void copyAgentConfiguration(HierarchicalConfigKey[] payload) throws ServerException {
        // Anything other than exactly two keys is refused before the agent manager is called.
        if (payload == null || payload.length != 2) {
            throw new ServerException("A source and a target configuration key are expected");
        }
        getAgentManager().copyAgentConfiguration(payload[0], payload[1]);
    }

    @Override
    public void deleteCustomAgentConfiguration(AgentConfiguration agentConfiguration) throws ServerException {
        getAgentManager().deleteCustomAgentConfiguration(agentConfiguration);
    }

    @Override
    public void removeChildrenCustomAgentConfiguration(HierarchicalConfigKey payload) throws ServerException {
        getAgentManager().removeChildrenCustomAgentConfiguration(payload);
    }

    @Override
    public AgentConfiguration updateAgentConfigurationAndToggleAgentEnableStatusIfNeeded(AgentConfiguration payload)
            throws ServerException {
        return getAgentManager().updateAgentConfigurationAndToggleAgentEnableStatusIfNeeded(payload);
    }

    @Override
    public AgentConfiguration[] getAllSummaryAgentConfigurationsUnderApplication(long applicationId) throws ServerException {
        return getAgentManager().getAllSummaryAgentConfigurationsUnderApplication(applicationId);
    }

    /**
     * Both managers are fetched from the locator on each call; nothing is cached here.
     */
    private IAgentManager getAgentManager() {
        return getUIServiceLocator().getAgentManager();
    }

    private IApplicationComponentManager getComponentManager() {
        return getUIServiceLocator().getApplicationComponentManager();
    }
}

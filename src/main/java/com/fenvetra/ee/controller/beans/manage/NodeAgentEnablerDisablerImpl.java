/*
 * Enables or disables the agent on a single application component node. Both public entry points
 * call enableDisableAgentForNode with an enable flag. That method resolves the node and obtains a
 * node-level agent configuration, copying one from an ancestor if the node has none. It writes the
 * inverse of the flag into the "disable-agent" property, saves the configuration, and asks the
 * agent manager to toggle the agent for that node. A missing node or configuration is logged
 * through the repetitive logger and ends the call without throwing. Both public methods carry the
 * REQUIRED transaction attribute, so they join the caller's transaction or start one.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.dto.AgentConfiguration;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.NodeAgentEnablerDisabler;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;

import java.util.ArrayList;
import java.util.Arrays;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enables or disables the agent attached to a node, keeping the node's "disable-agent"
 * agent configuration property in sync.
 */
public class NodeAgentEnablerDisablerImpl
        implements NodeAgentEnablerDisabler
{
    private static final Logger log = LoggerFactory.getLogger(NodeAgentEnablerDisablerImpl.class);

    /**
     * Injected with the NODE_AGENT_ENABLE_DISABLE_MANAGER qualifier; every error path in this
     * class logs through it with that same marker rather than through the static logger.
     */
    private final Logger repetitiveLogger;

    private final IApplicationComponentManagerInternal applicationComponentManager;
    private final IAgentManagerInternal agentManager;

    /**
     * Becomes the description of the property definition that is built when a configuration lacks
     * "disable-agent".
     */
    private static final String DISABLE_AGENT_DESCRIPTION = "When set to true, instrumentation will be disabled on this node.";

    @Inject
    public NodeAgentEnablerDisablerImpl(
            @ApmRepetitiveLogger(ApmMarker.NODE_AGENT_ENABLE_DISABLE_MANAGER)Logger repetitiveLogger,
            IApplicationComponentManagerInternal applicationComponentManager,
            IAgentManagerInternal agentManager) {
        this.applicationComponentManager = applicationComponentManager;
        this.agentManager = agentManager;
        this.repetitiveLogger = repetitiveLogger;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void enableAgentForNode(long applicationComponentNodeId) throws ServerException {
        // Enabling never asks for monitoring to be disabled, so false is always passed on.
        boolean enableNodeAgent = true;
        boolean disableMonitoring = false;
        enableDisableAgentForNode(applicationComponentNodeId, enableNodeAgent, disableMonitoring);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void disableAgentForNode(long applicationComponentNodeId, boolean disableMonitoring) throws ServerException {
        // The caller's disableMonitoring choice is passed through unchanged and only reaches
        // toggleAgentEnableForEntities.
        boolean enableNodeAgent = false;

        enableDisableAgentForNode(applicationComponentNodeId, enableNodeAgent, disableMonitoring);
    }

    /**
     * Runs in a fixed order: find the node, get or create its configuration, set "disable-agent",
     * save, then toggle the agent. Each early return skips all later steps.
     */
    private void enableDisableAgentForNode(long applicationComponentNodeId, boolean enable, boolean disableMonitoring) throws ServerException {
        ApplicationComponentNode applicationComponentNode = applicationComponentManager.getApplicationComponentNodeById(applicationComponentNodeId);
        // An unknown node id is not an error for the caller: it is logged, nothing is written, and
        // no exception is thrown.
        if (applicationComponentNode == null)
        {
            repetitiveLogger.error(ApmMarker.NODE_AGENT_ENABLE_DISABLE_MANAGER.getMarker(),
                    "Attempt to enable/disable node for agent failed - could not locate Node object for node Id: " + applicationComponentNodeId);
            return;
        }

        // This call may already copy an ancestor configuration and save a new property before
        // anything below runs, so those writes happen even when later steps fail.
        AgentConfiguration agentConfiguration = getAgentConfigurationForNodeWithPreInitializeAgentDisabledProperty(applicationComponentNode);
        if (agentConfiguration == null)
        {
            repetitiveLogger.error(ApmMarker.NODE_AGENT_ENABLE_DISABLE_MANAGER.getMarker(),
                    "Attempt to enable/disable node for agent failed - could not find AgentConfiguration for node: " + applicationComponentNode.getName());
            return;
        }

        Property nodeAgentDisabledProperty = Property.getProperty(agentConfiguration.getProperties(), "disable-agent");

        if (nodeAgentDisabledProperty != null)
        {
            // The stored value is the inverse of the flag. Enabling writes "false" and disabling
            // writes "true".
            nodeAgentDisabledProperty.setStringValue(Boolean.toString(!enable));
        }
        else
        {
            // A missing property is only logged; the configuration is still saved and the agent is
            // still toggled below.
            repetitiveLogger.error(ApmMarker.NODE_AGENT_ENABLE_DISABLE_MANAGER.getMarker(), "Inconsistent AgentConfiguration properties for node: " + applicationComponentNode.getName() + " - Missing property: " + "disable-agent");
        }

        // The configuration is saved before the toggle, so the stored property already matches the
        // requested state when the agent manager acts.
        agentManager.updateAgentConfiguration(agentConfiguration);

        // Only this one node is toggled, passed as a single-element id array with the node entity
        // type.
        agentManager.toggleAgentEnableForEntities(enable, new long[] { applicationComponentNodeId }, EntityType.APPLICATION_COMPONENT_NODE, disableMonitoring);
    }

    /**
     * Attempts to return the existing AgentConfiguration, for a Node - as the nodes may not have a configuration yet,
     * it will attempt to inherit the configuration from the Node's ancestor. Once, the AgentConfiguration is copied from the ancestor,
     * it verifies/ensures that the AgentConfiguration has the required property "disable-agent" for this feature.
     *
     * @param applicationComponentNode the node to get the AgentConfiguration for
     * @return the AgentConfiguration, possibly copied from the Node's ancestor
     */
    @VisibleForTesting
    AgentConfiguration getAgentConfigurationForNodeWithPreInitializeAgentDisabledProperty(ApplicationComponentNode applicationComponentNode) throws ServerException {
        // The key names the configuration attached to this node. The same key serves as the lookup
        // target, as the copy destination, and for the re-read after copying.
        HierarchicalConfigKey nodeHierarchicalConfigKey = new HierarchicalConfigKey();
        nodeHierarchicalConfigKey.setAttachedEntity(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, applicationComponentNode.getId()));

        // The agent type is filled in only when the node has an app agent; otherwise the key is
        // left without one.
        if (applicationComponentNode.isAppAgentPresent())
        {
            nodeHierarchicalConfigKey.setAgentType(applicationComponentNode.getAppAgent().getType());
        }

        // The first lookup passes false; a non-null result is used as is, after making sure it
        // holds "disable-agent".
        AgentConfiguration agentConfiguration = agentManager.getAgentConfiguration(nodeHierarchicalConfigKey, false);

        if (agentConfiguration != null)
        {
            agentConfiguration = ensureIfAgentConfigurationWithAgentDisabledPropertyExists(agentConfiguration);

            return agentConfiguration;
        }

        // The second lookup passes true. Its result supplies the attached entity and agent type
        // that form the source key for the copy.
        AgentConfiguration ancestorConfiguration = agentManager.getAgentConfiguration(nodeHierarchicalConfigKey, true);

        if (ancestorConfiguration != null)
        {
            HierarchicalConfigKey ancestorHierarchicalConfigKey = new HierarchicalConfigKey(ancestorConfiguration.getAttachedEntity(), ancestorConfiguration.getAgentType());
            // The ancestor configuration is copied onto the node key and then read back with
            // false, so the object returned is the node's own copy rather than the ancestor's.
            agentManager.copyAgentConfiguration(ancestorHierarchicalConfigKey, nodeHierarchicalConfigKey);

            agentConfiguration = agentManager.getAgentConfiguration(nodeHierarchicalConfigKey, false);
            agentConfiguration = ensureIfAgentConfigurationWithAgentDisabledPropertyExists(agentConfiguration);
        }
        else
        {
            // On this path null is returned, and enableDisableAgentForNode logs again and stops.
            repetitiveLogger.error(ApmMarker.NODE_AGENT_ENABLE_DISABLE_MANAGER.getMarker(), "Failed to locate Agent Configuration for node: " + applicationComponentNode.getName() + " - Even after replication from ancesstor");
        }

        return agentConfiguration;
    }

    /**
     * Returns the same object untouched when the property is already present. Otherwise it returns
     * the result of updateAgentConfiguration after appending the property.
     */
    private AgentConfiguration ensureIfAgentConfigurationWithAgentDisabledPropertyExists(AgentConfiguration agentConfiguration) throws ServerException {
        Property nodeAgentDisabledProperty = Property.getProperty(agentConfiguration.getProperties(), "disable-agent");

        if (nodeAgentDisabledProperty != null) {
            return agentConfiguration;
        }

        // A configuration that gains the property is always saved with override set to true.
        if (!agentConfiguration.isOverride())
        {
            agentConfiguration.setOverride(true);
        }

        // The property is created with false, meaning the agent is not disabled.
        // enableDisableAgentForNode then overwrites it with the requested state.
        boolean defaultValue = false;
        nodeAgentDisabledProperty = createNodeAgentDisabledProperty(defaultValue);

        // Arrays.asList gives a fixed-size view, so it is wrapped in an ArrayList to allow the
        // append. For example, three existing properties become a four-element array.
        ArrayList<Property> agentConfigurationPropertyList = new ArrayList<Property>(Arrays.asList(agentConfiguration.getProperties()));
        agentConfigurationPropertyList.add(nodeAgentDisabledProperty);

        agentConfiguration.setProperties(agentConfigurationPropertyList.toArray(new Property[0]));

        return agentManager.updateAgentConfiguration(agentConfiguration);
    }

    /**
     * Builds an optional BOOLEAN property named "disable-agent" whose value is the string form of
     * the flag, "true" or "false".
     */
    private Property createNodeAgentDisabledProperty(boolean propertyValue)
    {
        PropertyDefinition propertyDefinition = new PropertyDefinition();
        propertyDefinition.setType(PropertyType.BOOLEAN);
        propertyDefinition.setName("disable-agent");
        propertyDefinition.setDescription(DISABLE_AGENT_DESCRIPTION);
        propertyDefinition.setRequired(false);

        return new Property(propertyDefinition, Boolean.toString(propertyValue));
    }
}

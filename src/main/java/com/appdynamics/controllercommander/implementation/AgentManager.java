package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.dto.AgentConfiguration;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * overview: class to manage agent related configuration in the controller
 *
 */
public class AgentManager extends ControllerManager {

    /**
     * The controller-side service that every call in this class reads from and writes to.
     */
    private final IAgentManager agentManager;
    private final ApplicationManager applicationManager;
    private final ApplicationComponentManager applicationComponentManager;

    public AgentManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    /**
     * The helper managers use the same client, so name-to-id lookups and config writes go to the
     * same controller.
     */
    public AgentManager(ControllerClient controllerClient) {
        super(controllerClient);
        agentManager = getAgentManager();
        applicationManager = new ApplicationManager(controllerClient);
        applicationComponentManager = new ApplicationComponentManager(controllerClient);
    }

    /**
     * Copy the agent configuration from application to application component level
     * @param applicationName
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public void copyAgentConfigurationFromApplicationToApplicationComponents(String applicationName) throws ServerException {
        // The application id and the tier list are both resolved from the name. Each tier then
        // receives the application-level APP_AGENT configuration. An application with no tiers
        // copies nothing.
        copyAgentConfigurationForComponents(applicationManager.getApplicationId(applicationName), applicationComponentManager.getAllApplicationComponents(applicationName));
    }

    /**
     * Reads the tier's APP_AGENT configuration, drops one property and writes the shortened set
     * back.
     */
    public void editTier (String tierName, String applicationName) throws ServerException{
        HierarchicalConfigKey destKey = getHierarchicalConfigKeyForTier(applicationName, tierName);
        AgentConfiguration agentPropertiesOfDestination = agentManager.getAgentConfiguration(destKey, true);
        Property[] properties = agentPropertiesOfDestination.getProperties();
        // Keeps every property except the last one, in the order they were returned. An empty
        // array gives a length of -1, so Arrays.copyOf throws and nothing is written.
        Property[] editedProperties = Arrays.copyOf(properties, properties.length-1);
        agentPropertiesOfDestination.setProperties(editedProperties);
        agentManager.updateAgentConfiguration(agentPropertiesOfDestination);
    }

    /**
     *  Copy agent configuration from one tier to another tier of the same application
     * @param applicationName
     * @param sourceTier
     * @param destTier
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public void copyTier1ToTier2 ( String applicationName, String sourceTier, String destTier) throws ServerException {
        // The copy runs from the first key to the second, so swapping sourceTier and destTier
        // reverses the direction. Both tier names are resolved within applicationName.
        agentManager.copyAgentConfiguration(getHierarchicalConfigKeyForTier(applicationName, sourceTier), getHierarchicalConfigKeyForTier(applicationName, destTier));
    }

    /**
     *
     * @param applicationName
     * @param componentName
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public void copyAgentConfigurationFromAppToComponent (String applicationName, String componentName) throws ServerException {
        // Both keys use APP_AGENT. The .NET variant below differs only in using DOT_NET_APP_AGENT
        // on both keys.
        final HierarchicalConfigKey appKey = new HierarchicalConfigKey(
                new EntityDefinition(EntityType.APPLICATION,
                        applicationManager.getApplicationId(applicationName)), AgentType.APP_AGENT);
        final HierarchicalConfigKey compKey = getHierarchicalConfigKeyForTier(applicationName, componentName);
        agentManager.copyAgentConfiguration(appKey, compKey);
    }

    /**
     * Copy .NET agent configuration from the application to a tier
     * @param applicationName
     * @param componentName
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public void copyAgentConfigurationFromDotNetAppToTier(String applicationName, String componentName ) throws ServerException {
        final HierarchicalConfigKey appKey = new HierarchicalConfigKey(
                new EntityDefinition(EntityType.APPLICATION,
                        applicationManager.getApplicationId(applicationName)), AgentType.DOT_NET_APP_AGENT);
        final HierarchicalConfigKey compKey = getHierarchicalConfigKeyForDotNetTier(applicationName, componentName);
        agentManager.copyAgentConfiguration(appKey, compKey);
    }

    /** Copy agent configuration from the application to a node
     * @param applicationName
     * @param nodeName
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public void copyAgentConfigurationFromAppToNode( String applicationName, String nodeName) throws ServerException {
        final Long applicationId = applicationManager.getApplicationId(applicationName);
        final EntityDefinition appEntityDef = new EntityDefinition(EntityType.APPLICATION, applicationId);
        final HierarchicalConfigKey appKey = new HierarchicalConfigKey(appEntityDef, AgentType.APP_AGENT);
        // The node name is resolved within applicationName, so the same node name in another
        // application is not touched.
        final HierarchicalConfigKey compKey = getHierarchicalConfigKeyForNode(applicationName, nodeName);
        agentManager.copyAgentConfiguration(appKey, compKey);
    }

    /**
     *
     * @param applicationName
     * @param tierName
     * @return int
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public int getNumberOfPropertiesInTier(String applicationName, String tierName) throws ServerException {
        final HierarchicalConfigKey destKey = getHierarchicalConfigKeyForTier(applicationName, tierName);
        // Counts the properties exactly as getAgentConfiguration returns them for this key with
        // its second argument set to true.
        return agentManager.getAgentConfiguration(destKey, true).getProperties().length;
    }

    /**
     *
     * @param applicationName
     * @param tierName
     * @return HierarchicalConfigKey
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public HierarchicalConfigKey getHierarchicalConfigKeyForTier(
            String applicationName, String tierName) throws ServerException {

        // Tier ids are looked up per application, so the same tier name in two applications yields
        // two different keys.
        final long tierId = applicationComponentManager.getTierIdByApplicationComponentName(applicationName, tierName);
        EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT, tierId);
        return new HierarchicalConfigKey(entityDef, AgentType.APP_AGENT);
    }

    /**
     *
     * @param applicationName
     * @param tierName
     * @return HierarchicalConfigKey
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public HierarchicalConfigKey getHierarchicalConfigKeyForDotNetTier(
            String applicationName, String tierName) throws ServerException {

        // Same tier lookup as getHierarchicalConfigKeyForTier; only the agent type on the key
        // differs.
        final long tierId = applicationComponentManager.getTierIdByApplicationComponentName(applicationName, tierName);
        EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT, tierId);
        return new HierarchicalConfigKey(entityDef, AgentType.DOT_NET_APP_AGENT);
    }

    /**
     *
     * @param applicationName
     * @param nodeName
     * @return HierarchicalConfigKey
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public HierarchicalConfigKey getHierarchicalConfigKeyForNode(String applicationName, String nodeName) throws ServerException {
        final long nodeId = applicationComponentManager.getNodeIdByApplicationComponentNodeName(applicationName, nodeName);
        final EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId);
        return new HierarchicalConfigKey(entityDef, AgentType.APP_AGENT);
    }

    /**
     * Disables agent configuration in the controller
     *
     * @param applicationName
     * @param nodeName
     * @param flag true indicates disable
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public void disableAgent(String applicationName, String nodeName, Boolean flag) throws ServerException {
        // The application-level configuration is first copied to the node, and the flag is then
        // written to the node's own configuration. The node therefore receives every application
        // property, while the application and its other tiers and nodes keep their value.
        copyAgentConfigurationFromAppToNode(applicationName, nodeName);
        final AgentConfiguration configuration = agentManager.getAgentConfiguration(getHierarchicalConfigKeyForNode(applicationName, nodeName), true);
        if (configuration != null) {

            final Property[] properties = configuration.getProperties();
            // Properties are matched by name. If none is called "disable-agent", a new BOOLEAN
            // definition is built and appended.
            Property disableAgentProperty = Property.getProperty(properties, "disable-agent");
            if (disableAgentProperty == null) {
                disableAgentProperty = new Property();
                final PropertyDefinition propertyDefinition = new PropertyDefinition();
                propertyDefinition.setName("disable-agent");
                propertyDefinition.setDescription("When set to true, instrumentation will be disabled on this node.");
                propertyDefinition.setRequired(false);
                propertyDefinition.setType(PropertyType.BOOLEAN);
                disableAgentProperty.setDefinition(propertyDefinition);
                // A null flag throws a NullPointerException here, before anything is written to
                // the controller.
                disableAgentProperty.setStringValue(flag.toString());
                // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList
                // before adding.
                List<Property> propertiesList = new ArrayList<>(Arrays.asList(properties));
                propertiesList.add(disableAgentProperty);
                configuration.setProperties(propertiesList.toArray(new Property[propertiesList.size()]));
            } else {
                // An existing property keeps its definition; only the value string changes.
                disableAgentProperty.setStringValue(flag.toString());
            }

            // The update must come after the copy, or the copy would overwrite the new value.
            agentManager.updateAgentConfiguration(configuration);

        } else {
            // Reached only when no configuration comes back for the node key. In that case only
            // the copy from the application has been written.
            throw new RuntimeException("Agent Configuration is null for node "+ nodeName + " of " + applicationName);
        }
    }

    /**
     * Sets a property in the agent configuration.
     * The properties are set for application first and then the same properties are copied to the application
     * components.
     * Note: This method is more essetial to set the properties without knowing all the values for property
     * definition.
     *
     * @param applicationName
     * @param propertyName
     * @param propDescription
     * @param isRequired
     * @param propType
     * @param propStringVal
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public void setApplicationProperty(String applicationName, String propertyName, String propDescription,
                                       boolean isRequired, PropertyType propType, String propStringVal) throws ServerException {

        // The property is set at application level and then spread to every tier of the
        // application.
        final Long applicationId = applicationManager.getApplicationId(applicationName);
        final EntityDefinition appEntityDef = new EntityDefinition(EntityType.APPLICATION, applicationId);
        final HierarchicalConfigKey appKey = new HierarchicalConfigKey(appEntityDef, AgentType.APP_AGENT);
        final AgentConfiguration configuration = agentManager.getAgentConfiguration(appKey, true);

        Property[] properties = configuration.getProperties();
        Property prop = Property.getProperty(properties, propertyName);

        // When the name already exists, propDescription, isRequired and propType are ignored and
        // only the value is replaced.
        if (prop == null) {
            prop = new Property();
            // Set property definition
            final PropertyDefinition propertyDefinition = new PropertyDefinition();
            propertyDefinition.setName(propertyName);
            propertyDefinition.setDescription(propDescription);
            propertyDefinition.setRequired(isRequired);
            propertyDefinition.setType(propType);
            prop.setDefinition(propertyDefinition);
            prop.setStringValue(propStringVal);
            List<Property> propertiesList = new ArrayList<Property>(Arrays.asList(properties));
            propertiesList.add(prop);
            configuration.setProperties(propertiesList.toArray(new Property[propertiesList.size()]));
        } else {
            prop.setStringValue(propStringVal);
        }

        // This write must happen before the copy, or the tiers would receive the old
        // configuration.
        agentManager.updateAgentConfiguration(configuration);
        /* Copy the new properties to components */
        copyAgentConfigurationFromApplicationToApplicationComponents(applicationName);
    }

    /**
     * @param appId
     * @param applicationComponents
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    private void copyAgentConfigurationForComponents(long appId, ApplicationComponent[] applicationComponents) throws ServerException {
        // One application key is built here and reused as the source for every tier.
        final HierarchicalConfigKey appKey = new HierarchicalConfigKey(
                new EntityDefinition(EntityType.APPLICATION, appId), AgentType.APP_AGENT);

        for (ApplicationComponent component : applicationComponents) {
            EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT, component.getId());
            HierarchicalConfigKey compKey = new HierarchicalConfigKey(entityDef, AgentType.APP_AGENT);
            agentManager.copyAgentConfiguration(appKey, compKey);
        }
    }

    /**
     * Enables or disables collection monitoring on a node
     *
     * @param applicationName
     * @param nodeName
     * @param flag            true indicates enable
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public void toggleALD(String applicationName, String nodeName, Boolean flag) throws ServerException {
        // Like disableAgent, this reads and writes the node's own configuration, but it has no copy
        // step. The stored value is the string form of flag, "true" or "false".
        final long nodeId = applicationComponentManager.getNodeIdByApplicationComponentNodeName(applicationName, nodeName);
        final EntityDefinition appEntityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId);
        final HierarchicalConfigKey appKey = new HierarchicalConfigKey(appEntityDef, AgentType.APP_AGENT);
        final AgentConfiguration configuration = agentManager.getAgentConfiguration(appKey, true);
        if (configuration != null) {

            final Property[] properties = configuration.getProperties();
            Property enableALD = Property.getProperty(properties,
                    "enable-collection-monitoring");
            // Properties are matched by name. If none is called "enable-collection-monitoring", a
            // new BOOLEAN definition is built and appended.
            if (enableALD == null) {
                enableALD = new Property();
                final PropertyDefinition propertyDefinition = new PropertyDefinition();
                propertyDefinition.setName("enable-collection-monitoring");
                propertyDefinition.setDescription("Enables / Disables Collection monitoring feature on this node. Feature available only on JVMs versions 1.6 upwards and requires restart.");
                propertyDefinition.setRequired(false);
                propertyDefinition.setType(PropertyType.BOOLEAN);
                enableALD.setDefinition(propertyDefinition);
                // A null flag throws a NullPointerException here, before any write.
                enableALD.setStringValue(flag.toString());
                List<Property> propertiesList = new ArrayList<>(Arrays.asList(properties));
                propertiesList.add(enableALD);
                configuration.setProperties(propertiesList.toArray(new Property[propertiesList.size()]));
            } else {
                enableALD.setStringValue(flag.toString());
            }

            agentManager.updateAgentConfiguration(configuration);

        } else {
            throw new RuntimeException("Agent Configuration is null for node "+ nodeName + " of " + applicationName);
        }

    }

    /**
     * Enable or disable the agent for a set of Application Components or Nodes.
     * @param enabledFlag
     * @param entityIds
     * @param entityType
     * @param disableMonitoring
     * @throws ServerException
     */
    public void toggleAgentEnableForEntities(boolean enabledFlag, long[] entityIds, EntityType entityType, boolean disableMonitoring) throws ServerException{
        // Passed straight to the controller service; the meaning of entityIds depends on
        // entityType.
        agentManager.toggleAgentEnableForEntities(enabledFlag, entityIds, entityType, disableMonitoring);
    }

}

/*
 * Supports service endpoint (SEP) configuration. Static tables hold the default entry point types
 * per agent type and the set of types auto-detected by default. Instance methods group SEP
 * definitions and match configs into maps keyed by one concatenated string of agent type, entity
 * type and entity id. The usual order is to build the definition map with addToServiceDefMap, fill
 * a match config map with addToServiceConfigMap, and pass both with a container map to
 * generateSEPConfigContainers. That method looks up each container's map key in both maps, so all
 * three maps must use keys built the way generateKeyString builds them.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinitionContainer;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointsConfiguration;
import com.fenvetra.ee.util.collections.CollectionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceEndpointConfigHelper
{
    /**
     * Lists default entry point types only for the Java, .NET and PHP agent types.
     * getDefaultSetFor turns every other type into an empty set.
     */
    private static final Map<AgentType, Set<String>> AGENT_TYPE_VS_DEFAULT_SERVICE_ENDPOINTS;
    /**
     * Five types are checked by isAutoDetectionEnabled. EJB and SPRING_BEAN are APP_AGENT defaults
     * but are not in this set.
     */
    private static final Set<String> DEFAULT_ENABLED_ENTRY_POINT_TYPES_FOR_SEP;

    static {
        Set<String> tmpDefaultEnabledEntryPointTypeForSEP = new HashSet<String>(Arrays.asList(
                    "JMS",
                    "POJO",
                    "SERVLET",
                    "STRUTS_ACTION",
                    "WEB_SERVICE"));

        DEFAULT_ENABLED_ENTRY_POINT_TYPES_FOR_SEP = CollectionHelper.unmodifiableSet(tmpDefaultEnabledEntryPointTypeForSEP);

        Map<AgentType, Set<String>> tmpAgentType2SEPs = new HashMap<AgentType, Set<String>>();

        tmpAgentType2SEPs.put(AgentType.APP_AGENT, new HashSet<String> (Arrays.asList(
                    "EJB",
                    "JMS",
                    "POJO",
                    "SERVLET",
                    "SPRING_BEAN",
                    "STRUTS_ACTION",
                    "WEB_SERVICE")));

        // .NET and PHP get empty sets, so they have no default entry point types. NODEJS_APP_AGENT
        // has no entry at all and reaches the same empty result through the null branch of
        // getDefaultSetFor.
        tmpAgentType2SEPs.put(AgentType.DOT_NET_APP_AGENT, CollectionHelper.emptySerializableSet());
        // Don't auto-detect SEPS by default for PHP
        tmpAgentType2SEPs.put(AgentType.PHP_APP_AGENT, CollectionHelper.emptySerializableSet());

        AGENT_TYPE_VS_DEFAULT_SERVICE_ENDPOINTS = CollectionHelper.unmodifiableMap(tmpAgentType2SEPs);

    }

    /**
     * Match point configs cover four agent types, including Node.js, while SEP definitions cover
     * only the Java and .NET agents.
     */
    public static final AgentType[] agentTypesForSepMatchPointConfig = { AgentType.APP_AGENT, AgentType.DOT_NET_APP_AGENT, AgentType.PHP_APP_AGENT, AgentType.NODEJS_APP_AGENT };
    public static final AgentType[] agentTypesForSepDefinitions = { AgentType.APP_AGENT, AgentType.DOT_NET_APP_AGENT };

    public static boolean isAutoDetectionEnabled(String entryPointType)
    {
        // This is an exact, case-sensitive membership test. For example, "SERVLET" returns true,
        // while "servlet" and "EJB" return false.
        return DEFAULT_ENABLED_ENTRY_POINT_TYPES_FOR_SEP.contains(entryPointType);
    }

    /**
     * Returns an UNMODIFIABLE Set of default entry point types.
     */
    public static Set<String> getDefaultSetFor(AgentType agentType) {

        // Yields null for an agent type with no entry, such as NODEJS_APP_AGENT, which is replaced
        // by an empty set below.
        Set<String> entryPointTypes = AGENT_TYPE_VS_DEFAULT_SERVICE_ENDPOINTS.get(agentType);

        if (entryPointTypes == null) {

            entryPointTypes = CollectionHelper.emptySerializableSet();
        }

        return CollectionHelper.unmodifiableSet(entryPointTypes);
    }

    /**
     *
     * @param defs - Array, possibly empty or null, of SEP definitions for all nodes
     * @return An never null Map of agentType + entityType+ entityId=> List of SEP definitions
     */
    public Map<String, List<ServiceEndpointDefinition>> addToServiceDefMap(ServiceEndpointDefinition[] defs)
    {
        // Each call builds a new map, so a null or empty array returns an empty map rather than
        // null.
        Map<String, List<ServiceEndpointDefinition>> serviceEndpointDefinitionMap = new HashMap<String, List<ServiceEndpointDefinition>>();
        if (defs != null && defs.length > 0) {
            for (ServiceEndpointDefinition def : defs) {
                // The parts are joined with no separator. For example, APP_AGENT,
                // APPLICATION_COMPONENT_NODE and 42 give "APP_AGENTAPPLICATION_COMPONENT_NODE42".
                String entityKey = generateKeyString(def.getAgentType().name(), def.getAttachedEntity().getEntityType().name(), Long.toString(def.getAttachedEntity().getEntityId()));
                if (!serviceEndpointDefinitionMap.containsKey(entityKey)) {
                    List<ServiceEndpointDefinition> serviceEndpointDefinitions = new ArrayList<ServiceEndpointDefinition>();
                    serviceEndpointDefinitionMap.put(entityKey, serviceEndpointDefinitions);
                }
                // Definitions are appended in array order, and duplicates are kept as separate
                // list entries.
                serviceEndpointDefinitionMap.get(entityKey).add(def);
            }
        }
        return serviceEndpointDefinitionMap;
    }


    /**
     *
     * Populate the map with Match configs sorted by key of agentType + entityType+ entityId
     *
     * @param configs - Array, possibly empty or null, of SEP match point configurations
     *
     */
    public void addToServiceConfigMap(ServiceEndpointMatchConfig[] configs, Map<String, List<ServiceEndpointMatchConfig>> serviceEndpointMatchConfigMap, boolean tierConfig)
    {
        // Unlike addToServiceDefMap, this fills the caller's map and appends to any lists already
        // there, so repeated calls accumulate configs.
        if (configs != null && configs.length > 0) {
            for (ServiceEndpointMatchConfig config : configs) {
                // Ignore application level configs, only add if tier or node
                if (tierConfig && config.getAttachedEntity().getEntityType().equals(EntityType.APPLICATION)) // application level config, ignore
                    continue;
                String entityKey = generateKeyString(config.getAgentType().name(), config.getAttachedEntity().getEntityType().name(), Long.toString(config.getAttachedEntity().getEntityId()));
                if (!serviceEndpointMatchConfigMap.containsKey(entityKey)) {
                    List<ServiceEndpointMatchConfig> serviceEndpointMatchConfigs = new ArrayList<ServiceEndpointMatchConfig>();
                    serviceEndpointMatchConfigMap.put(entityKey, serviceEndpointMatchConfigs);
                }
                serviceEndpointMatchConfigMap.get(entityKey).add(config);
            }
        }

    }

    /**
     * Generate array of {@link ServiceEndpointsConfiguration} with build from Builder
     * @return Array of ServiceEndpointsConfiguration possibly empty but not null
     */
    public ServiceEndpointsConfiguration[] generateSEPConfigContainers(Map<String, ServiceEndpointDefinitionContainer> serviceEndpointDefinitionContainerMap,
                                                  Map<String, List<ServiceEndpointMatchConfig>> serviceEndpointMatchConfigMap,
                                                  Map<String, List<ServiceEndpointDefinition>> serviceEndpointDefMap,
                                                  String applicationName)
    {

        // One result per definition container, in the container map's iteration order; an empty
        // container map gives an empty array.
        ServiceEndpointsConfiguration[] sepConfigContainers = new ServiceEndpointsConfiguration[serviceEndpointDefinitionContainerMap.size()];
        int index = 0;
        for (Map.Entry<String, ServiceEndpointDefinitionContainer> entry : serviceEndpointDefinitionContainerMap.entrySet()) {
            ServiceEndpointDefinitionContainer definitionContainer = entry.getValue();
            ServiceEndpointMatchConfig[] configs;
            // Construct Match Config Array
            if (serviceEndpointMatchConfigMap.containsKey(entry.getKey())) {
                List<ServiceEndpointMatchConfig> serviceEndpointMatchConfigs = serviceEndpointMatchConfigMap.get(entry.getKey());
                ServiceEndpointMatchConfig[] configArray = new ServiceEndpointMatchConfig[serviceEndpointMatchConfigs.size()];
                configs = serviceEndpointMatchConfigs.toArray(configArray);
            } else {
                configs = new ServiceEndpointMatchConfig[0];
            }
            ServiceEndpointDefinition[] definitions;
            if (serviceEndpointDefMap.containsKey(entry.getKey())) {
                List<ServiceEndpointDefinition> septDefinitions = serviceEndpointDefMap.get(entry.getKey());
                ServiceEndpointDefinition[] definitionArray = new ServiceEndpointDefinition[septDefinitions.size()];
                definitions = septDefinitions.toArray(definitionArray);
            } else {
                definitions = new ServiceEndpointDefinition[0];
            }
            // The key is built from the container's own agent type and attached entity, not parsed
            // back from the map's string key.
            HierarchicalConfigKey key = new HierarchicalConfigKey();
            key.setAgentType(definitionContainer.getAgentType());
            key.setAttachedEntity(definitionContainer.getAttachedEntity());

            ServiceEndpointsConfiguration configuration = buildServiceEndPointConfigContainer(applicationName, key, definitionContainer.isOverride(), configs, definitions);
            sepConfigContainers[index++] = configuration;
        }

        return sepConfigContainers;
    }


    public ServiceEndpointsConfiguration buildServiceEndPointConfigContainer(String applicationName, HierarchicalConfigKey key, boolean isOverride, ServiceEndpointMatchConfig[] configs, ServiceEndpointDefinition[] definitions) {
        // Each call uses a new builder. Each add overload is chosen by the static type of its
        // argument: name, override flag, key, definitions and match configs.
        ServiceEndpointsConfigurationBuilder builder = new ServiceEndpointsConfigurationBuilder();
        builder.add(applicationName);
        builder.add(isOverride);
        builder.add(key);
        builder.add(definitions);
        builder.add(configs);
        return builder.build();
    }

    /**
     * Plain concatenation. Both callers in this file pass the entity id as the third argument, not
     * a name.
     */
    public String generateKeyString(String agentType, String entityType, String entityName) {
        StringBuilder builder = new StringBuilder();
        builder.append(agentType);
        builder.append(entityType);
        builder.append(entityName);
        return builder.toString();
    }
}

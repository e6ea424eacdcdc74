/*
 * Turns service endpoint configuration received as RestAPI messages into controller configuration
 * objects. mapServiceEndpointsConfiguration is the entry point: for each container it derives a
 * HierarchicalConfigKey from the agent type, entity type and entity id, then maps the container's
 * definitions and match point configs against that key. This way all objects from one container
 * share its agent type and attached entity. The pieces are fed into one
 * ServiceEndpointsConfigurationBuilder, which builds one configuration per container in input
 * order. A null or empty input list yields an empty array rather than null.
 */
package com.fenvetra.ee.controller.servlet.api.mappers;

import com.appdynamics.rest.api.RestAPI;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointsConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.ServiceEndpointsConfigurationBuilder;
import com.fenvetra.ee.controller.entity.NameValuePairFieldUtil;
import com.fenvetra.ee.transactiondefinition.config.BTRuleConverter;

import java.util.List;

public class ServiceEndpointsMapper {
    /**
     * Each match point config gets the key's agent type and attached entity, plus its own name,
     * entry point type, enabled flag and naming scheme; the result keeps the input's length and
     * order.
     */
    public ServiceEndpointMatchConfig[] mapServiceEndpointMatchConfig(List<RestAPI.SEPMatchPointConfig> matchPointConfigs, HierarchicalConfigKey hierarchicalConfigKey) {
        if(matchPointConfigs == null || matchPointConfigs.isEmpty())
            return new ServiceEndpointMatchConfig[0];

        ServiceEndpointMatchConfig[] configs = new ServiceEndpointMatchConfig[matchPointConfigs.size()];
        int index = 0;
        for(RestAPI.SEPMatchPointConfig sepMatchPointConfig : matchPointConfigs) {
            ServiceEndpointMatchConfig serviceEndpointMatchConfig = new ServiceEndpointMatchConfig();
            serviceEndpointMatchConfig.setAgentType(hierarchicalConfigKey.getAgentType());
            serviceEndpointMatchConfig.setAttachedEntity(hierarchicalConfigKey.getAttachedEntity());
            serviceEndpointMatchConfig.setName(sepMatchPointConfig.getName());
            serviceEndpointMatchConfig.setEntryPointTypeString(sepMatchPointConfig.getEntryPointType());
            serviceEndpointMatchConfig.setEnabled(sepMatchPointConfig.getEnabled());

            // The naming scheme properties arrive as a single string and are parsed into
            // name-value pairs by NameValuePairFieldUtil.
            DiscoveryNamingConfig namingConfig = new DiscoveryNamingConfig();
            namingConfig.setNamingSchemeType(sepMatchPointConfig.getNamingSchemeType());
            namingConfig.setProperties(NameValuePairFieldUtil.
                    parseAndInternNameValuePairs(sepMatchPointConfig.getNamingSchemeProperties()));
            serviceEndpointMatchConfig.setDiscoveryConfig(namingConfig);
            configs[index++] = serviceEndpointMatchConfig;
        }
        return configs;
    }

    /**
     * Definitions take the key's attached entity and agent type, and the message's definition name
     * serves as both the name and the definition name.
     */
    public ServiceEndpointDefinition[] mapServiceEndpointDefinition(List<RestAPI.SEPDefinition> definitionList, HierarchicalConfigKey hierarchicalConfigKey) {
        if(definitionList == null || definitionList.isEmpty())
            return new ServiceEndpointDefinition[0];

        ServiceEndpointDefinition[] configs = new ServiceEndpointDefinition[definitionList.size()];
        int index = 0;
        for(RestAPI.SEPDefinition sepDefinition : definitionList) {
            ServiceEndpointDefinition definition = new ServiceEndpointDefinition();
            definition.setName(sepDefinition.getDefinitionName());
            definition.setDefinitionName(sepDefinition.getDefinitionName());
            definition.setEntryPointTypeString(sepDefinition.getEntryPointType());
            definition.setAttachedEntity(hierarchicalConfigKey.getAttachedEntity());
            definition.setAgentType(hierarchicalConfigKey.getAgentType());
            definition.setName(sepDefinition.getDefinitionName());

            // The rule arrives as XML and is parsed by BTRuleConverter using the entry point type
            // already set on this definition, so that type must be set before this call.
            definition.setMatchPointRule(BTRuleConverter.readFromXML(sepDefinition.getMatchPointRuleXml(), definition.getEntryPointTypeString()));
            configs[index++] = definition;
        }
        return configs;
    }

    /**
     * Each container advances the index once, so the i-th container yields the i-th configuration.
     */
    public ServiceEndpointsConfiguration[] mapServiceEndpointsConfiguration(List<RestAPI.SEPContainer> sepContainers) throws ServerException {
        if(sepContainers == null || sepContainers.isEmpty())
            return new ServiceEndpointsConfiguration[0];

        ServiceEndpointsConfiguration[] configContainers = new ServiceEndpointsConfiguration[sepContainers.size()];
        int index = 0;
        ServiceEndpointsConfigurationBuilder builder = new ServiceEndpointsConfigurationBuilder();
        for(RestAPI.SEPContainer sepContainer:sepContainers) {
            // The override value, key, definitions and match configs are given to the shared
            // builder in this order, and then build() produces this container's configuration.
            builder.add(sepContainer.getOverride());

            // The key is made first because both mappers below stamp its agent type and attached
            // entity onto every object they create.
            HierarchicalConfigKey key = generateHierachicalConfigKey(sepContainer);
            builder.add(key);

            builder.add(mapServiceEndpointDefinition(sepContainer.getSEPDefinitionsList(), key));
            builder.add(mapServiceEndpointMatchConfig(sepContainer.getSEPMatchPointConfigsList(), key));
            configContainers[index++] = builder.build();
        }
        return configContainers;
    }

    /**
     * Agent and entity types must be exact enum constant names, or valueOf throws
     * IllegalArgumentException, which is not wrapped. The entity id arrives as a string and is
     * parsed, and a non-numeric id such as "abc" becomes an InternalServerException that carries
     * the parse error message.
     */
    private HierarchicalConfigKey generateHierachicalConfigKey(RestAPI.SEPContainer sepContainer) throws InternalServerException {
        AgentType agentType = AgentType.valueOf(sepContainer.getAgentType());
        EntityType entityType = EntityType.valueOf(sepContainer.getEntityType());
        long entityId;
        try {
            entityId = Long.parseLong(sepContainer.getEntityId());
        } catch (NumberFormatException ne) {
            throw new InternalServerException("SEP_CONFIG_REST_API:<ERROR>: Invalid Id provided. Id must be a number. "
                                                                       +ne.getMessage());
        }
        HierarchicalConfigKey key = new HierarchicalConfigKey();
        key.setAgentType(agentType);
        // The attached entity pairs the parsed entity type with the numeric id, so a container
        // with entity id "42" is keyed to entity 42 of that type.
        key.setAttachedEntity(new EntityDefinition(entityType, entityId));
        return key;
    }
}

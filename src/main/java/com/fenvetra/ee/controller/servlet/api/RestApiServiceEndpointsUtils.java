/*
 * Moves service endpoint configurations between IServiceEndpointConfigManager DTOs and RestAPI
 * builders. On the read path, configurations for an application or a tier become SEP containers
 * through createSepContainerBuilder. Each container holds match point configs from
 * createSepConfigBuilder and definitions from createSepDefinitionBuilder. On the write path,
 * saveSepConfigurationForApplication maps incoming containers back to DTOs through the shared
 * ServiceEndpointsMapper and hands them to the manager's upsert. The read methods wrap a
 * ServerException as an HTTP 500 WebApplicationException with a logged reference code, while the
 * save method lets it propagate.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.rest.api.RestAPI;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointsConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IServiceEndpointConfigManager;
import com.fenvetra.ee.controller.api.util.NameValuePairConverter;
import com.fenvetra.ee.controller.servlet.api.mappers.ServiceEndpointsMapper;
import com.fenvetra.ee.transactiondefinition.config.BTRuleConverter;

import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

public class RestApiServiceEndpointsUtils
{
	private static Logger logger = Logger.getLogger(RestApiServiceEndpointsUtils.class.getName());
	
	/**
	 * The only mutable-looking state is this instance field, and only
	 * saveSepConfigurationForApplication uses it.
	 */
	private ServiceEndpointsMapper serviceEndpointsMapper = new ServiceEndpointsMapper();
	
	/**
     * Builds the SEP configurations of an application, with a link per tier and an upsert action.
     */
	public RestAPI.SEPConfigs.Builder createSepConfigsBuilder(IServiceEndpointConfigManager serviceEndpointConfigManager,
    		long applicationId,
    		UriBuilder uriBuilder) {
		try {
			RestAPI.SEPConfigs.Builder sEPConfigsBuilder = RestAPI.SEPConfigs.newBuilder();
	        ServiceEndpointsConfiguration[] configurations = serviceEndpointConfigManager.getServiceEndpointsConfigurationForApplication(applicationId);
	        // The application id and name are set only when at least one configuration exists. The
	        // name comes from the first element, while the tier link and upsert action below are
	        // added even for an empty result.
	        if(configurations.length > 0) {
	            sEPConfigsBuilder.setApplicationId( Long.toString(applicationId) );
	            sEPConfigsBuilder.setApplicationName( configurations[0].getApplicationName() );
	            
	            for(ServiceEndpointsConfiguration configuration : configurations) {
	                sEPConfigsBuilder.addSepContainer(createSepContainerBuilder(configuration));
	            }
	        }
	        // For base URI B this yields "B/{tier.id}", a template the client expands per tier.
	        String linkTemplate = uriBuilder.build() + "/{" + "tier" + ".id}";
	        
	        RestAPI.Link.Builder linkBuilder = RestAPI.Link.newBuilder()
	            .setName("sep")
	            .setHref(linkTemplate);
	        sEPConfigsBuilder.addLinks(linkBuilder);
	        // The upsert action posts to the bare base URI, without the tier placeholder.
	        sEPConfigsBuilder.addActions(createSEPUpsertOperation(uriBuilder.build().toString()));
            return sEPConfigsBuilder;
		} catch (ServerException e) {
			// One UUID ties the logged exception to the error entity the client receives.
			String refCode = UUID.randomUUID().toString();
			logger.log(Level.SEVERE, "SEP_CONFIG_REST_API:<ERROR>: ");
			logger.log(Level.SEVERE, refCode, e);
			throw new WebApplicationException(
						Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build()
			); 
		}
    }
	/**
	 * Builds the SEP configurations of a single tier.
	 */
	public RestAPI.SEPConfigs.Builder createSepConfigsBuilderForTier(IServiceEndpointConfigManager serviceEndpointConfigManager,
    		long applicationId, long tierId,
    		UriBuilder uriBuilder) {
		// Unlike the application variant, this adds no links and no upsert action, only the
		// application fields and containers.
		try {
			RestAPI.SEPConfigs.Builder sEPConfigsBuilder = RestAPI.SEPConfigs.newBuilder();
	        ServiceEndpointsConfiguration[] configurations = serviceEndpointConfigManager.getServiceEndpointsConfigurationForTier(applicationId, tierId);
	        if(configurations.length > 0) {
	            sEPConfigsBuilder.setApplicationId( Long.toString(applicationId) );
	            sEPConfigsBuilder.setApplicationName( configurations[0].getApplicationName() );
	            
	            for(ServiceEndpointsConfiguration configuration : configurations) {
	                sEPConfigsBuilder.addSepContainer(createSepContainerBuilder(configuration));
	            }
	        }	       
            return sEPConfigsBuilder;
		} catch (ServerException e) {
			String refCode = UUID.randomUUID().toString();
			logger.log(Level.SEVERE, "SEP_CONFIG_REST_API:<ERROR>: ");
			logger.log(Level.SEVERE, refCode, e);
			throw new WebApplicationException(
						Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build()
			); 
		}
    }

	/**
	 * Copies the scalar fields, then appends one match point config per match config and one
	 * definition per definition, in the order the DTO lists return them.
	 */
	public RestAPI.SEPContainer.Builder createSepContainerBuilder(ServiceEndpointsConfiguration configuration) {
		RestAPI.SEPContainer.Builder builder = RestAPI.SEPContainer.newBuilder();
		builder.setAgentType(configuration.getAgentType().name());
        builder.setEntityId(Long.toString(configuration.getEntityId()));
        builder.setEntityType(configuration.getEntityType().name());
        builder.setOverride(configuration.isOverride());
        for(ServiceEndpointMatchConfig matchConfig : configuration.getServiceEndpointMatchConfigs()) {
            builder.addSEPMatchPointConfigs(createSepConfigBuilder(matchConfig));
        }
        for(ServiceEndpointDefinition definition : configuration.getServiceEndpointDefinitions()) {
            builder.addSEPDefinitions(createSepDefinitionBuilder(definition));
        }
        return builder;
	}
	
	public RestAPI.SEPDefinition.Builder createSepDefinitionBuilder(ServiceEndpointDefinition definition){
		RestAPI.SEPDefinition.Builder builder = RestAPI.SEPDefinition.newBuilder();
		builder.setDefinitionName(definition.getName());
		builder.setEntryPointType(definition.getEntryPointTypeString());
		// The match rule is serialized to XML using the definition's entry point type string
		// alongside the rule.
		String matchPointRuleXml = BTRuleConverter.getMatchRuleAsXML(definition.getMatchPointRule(), definition.getEntryPointTypeString());
		builder.setMatchPointRuleXml(matchPointRuleXml);
		return builder;
	}
	

	public RestAPI.SEPMatchPointConfig.Builder createSepConfigBuilder(ServiceEndpointMatchConfig matchConfig) {
		RestAPI.SEPMatchPointConfig.Builder builder = RestAPI.SEPMatchPointConfig.newBuilder();
		builder.setName(matchConfig.getName());
		builder.setId(Long.toString(matchConfig.getId()));
		builder.setEntryPointType(matchConfig.getEntryPointTypeString());
		builder.setEnabled(matchConfig.isEnabled());
		DiscoveryNamingConfig discoveryNamingConfig = matchConfig.getDiscoveryConfig();
		// Naming scheme fields are set only when a discovery config exists. The properties string
		// is set only when both the properties and their converted text are non-null, so otherwise
		// those fields stay unset.
		if(discoveryNamingConfig != null){
			builder.setNamingSchemeType(discoveryNamingConfig.getNamingSchemeType());
			if(discoveryNamingConfig.getProperties() != null){
				String namingSchemeProperties = NameValuePairConverter.DEFAULT_CONVERTER.convertToStringFormat(discoveryNamingConfig.getProperties());
				if(namingSchemeProperties != null){
					builder.setNamingSchemeProperties(namingSchemeProperties);
				}
			} 
		}
		return builder;
	}
	
	public void saveSepConfigurationForApplication(IServiceEndpointConfigManager serviceEndpointConfigManager
            , List<RestAPI.SEPContainer> sepContainers) throws ServerException {
        // A null or empty list returns at once, so the manager's upsert is never called with
        // nothing to save.
        if (sepContainers == null || sepContainers.size() == 0) {
            return;
        }
        // A ServerException from the upsert is not caught here and reaches the caller as is.
        ServiceEndpointsConfiguration[] serviceEndpointsConfigurations = serviceEndpointsMapper.mapServiceEndpointsConfiguration(sepContainers);
        serviceEndpointConfigManager.upsertServiceEndpointConfigs(serviceEndpointsConfigurations);
    }
	
	/**
     * Build action info for SEP container.
     */
    public RestAPI.Action.Builder createSEPUpsertOperation(String href) {
    	// Describes the create-or-update operation as a POST to the given href, named by
    	// ServiceEndpointsResource.CREATE_UPDATE.
    	return RestAPI.Action.newBuilder()
    			.setName(ServiceEndpointsResource.CREATE_UPDATE)
    			.setHref(href)
    			.addMethod("POST");
    }
}

/*
 * Turns info point gatherer configurations fetched from an IInfoPointGathererConfigManager into
 * RestAPI builders. There are three read paths: every config of one application with two
 * navigation links, one config by id, and the stale configs of an application or of the current
 * account. All three share createInfoPointConfigBuilder for each entry. Each turns a
 * ServerException into an HTTP 500 WebApplicationException whose body carries a random reference
 * code that is also logged.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.rest.api.RestAPI;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IInfoPointGathererConfigManager;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

public class RestApiInfoPointsUtils
{
	private static Logger logger = Logger.getLogger(RestApiInfoPointsUtils.class.getName());
	
	/**
	 * Returns the configs of one application plus a "staleips" link and an "ips" link. The manager
	 * is consulted only when an application id is given.
	 */
	public RestAPI.InfoPointConfigs.Builder createInfoPointsBuilderForApp(IInfoPointGathererConfigManager infoPointGathererConfigManager,
    		Optional<Long> applicationId,
    		UriBuilder uriBuilder) {
		try {
			RestAPI.InfoPointConfigs.Builder infoPointConfigsBuilder = RestAPI.InfoPointConfigs.newBuilder();
			// With no application id, the caller gets an empty builder with no configs and no
			// links, and the manager is never called.
			if(!applicationId.isPresent()){
				return infoPointConfigsBuilder;
			}
			
	        AgentSpecificInfoPointGathererConfig[] configurations = infoPointGathererConfigManager.getAllInfoPointGathererConfigsForApplication(applicationId.get());
	        // An empty array adds no configs, but the two links below are still added.
	        if(configurations.length > 0) {
	            for(AgentSpecificInfoPointGathererConfig configuration : configurations) {
	                infoPointConfigsBuilder.addInfoPointConfigs(createInfoPointConfigBuilder(configuration));
	            }
	        }	   
	        // If the builder yields base URI B, the hrefs become "B/staleips" and "B/{id}". The
	        // "{id}" placeholder is left literal for the client to fill in.
	        String linkTemplate = uriBuilder.build() + "/" + "staleips";
	        RestAPI.Link.Builder linkBuilder = RestAPI.Link.newBuilder()
	        		.setName("staleips")
		            .setHref(linkTemplate);
	        
	        String linkTemplateId = uriBuilder.build() + "/{id}";
	        RestAPI.Link.Builder linkBuilderId = RestAPI.Link.newBuilder()
	        		.setName("ips")
		            .setHref(linkTemplateId);
	        infoPointConfigsBuilder.addLinks(linkBuilder);
	        infoPointConfigsBuilder.addLinks(linkBuilderId);
            return infoPointConfigsBuilder;
		} catch (ServerException e) {
			// The same UUID is logged with the stack trace and returned in the error body, so a
			// code reported by a client leads to its log entry.
			String refCode = UUID.randomUUID().toString();
			logger.log(Level.SEVERE, "SEP_CONFIG_REST_API:<ERROR>: ");
			logger.log(Level.SEVERE, refCode, e);
			throw new WebApplicationException(
						Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build()
			); 
		}
    }
	
	/**
	 * The 404 thrown for an unknown id is a WebApplicationException, not a ServerException, so it
	 * passes through the catch unchanged.
	 */
	public RestAPI.InfoPointConfig.Builder createInfoPointsBuilder(IInfoPointGathererConfigManager configManager,
			long infoPointId) {
		try {
			AgentSpecificInfoPointGathererConfig infoPointGathererConfig = configManager.getInfoPointGathererConfigById(infoPointId);
	        if(null == infoPointGathererConfig) {
	            throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).build());
	        }
	        return createInfoPointConfigBuilder(infoPointGathererConfig);
		} catch (ServerException e) {
			String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
			throw new WebApplicationException(Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build());
	    }
	}
	
	public RestAPI.InfoPointConfigs.Builder createStaleInfoPointsBuilder(IInfoPointGathererConfigManager configManager, Optional<Long> applicationId) {
		try {
			RestAPI.InfoPointConfigs.Builder infoPointConfigsBuilder = RestAPI.InfoPointConfigs.newBuilder();
			AgentSpecificInfoPointGathererConfig[] infoPointGathererConfigs = null;
			// A present id limits the lookup to that application. An absent id widens it to every
			// stale info point of the current account.
			if(applicationId.isPresent()) {
				infoPointGathererConfigs = configManager.getStaleInfoPointsByApplication(applicationId.get());
			} else {
				infoPointGathererConfigs = configManager.getStaleInfoPointsForCurrentAccount();
			}
	        // Only a null array gives 404. An empty array returns an empty builder.
	        if(null == infoPointGathererConfigs) {
	            throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).build());
	        }
	        for(AgentSpecificInfoPointGathererConfig configuration : infoPointGathererConfigs) {
	            infoPointConfigsBuilder.addInfoPointConfigs(createInfoPointConfigBuilder(configuration));
	        }
	        return infoPointConfigsBuilder;
		} catch (ServerException e) {
			String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
			throw new WebApplicationException(Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build());
	    }
	}
	
	/**
	 * Numeric ids become decimal strings, for example 42 gives "42". The agent type is sent as its
	 * enum constant name.
	 */
	private RestAPI.InfoPointConfig.Builder createInfoPointConfigBuilder(AgentSpecificInfoPointGathererConfig configuration) {
		RestAPI.InfoPointConfig.Builder builder = RestAPI.InfoPointConfig.newBuilder();
		builder.setApplicationId(Long.toString(configuration.getApplicationId()));
		builder.setId(Long.toString(configuration.getId()));
		builder.setAgentType(configuration.getAgentType().name());
		builder.setName(configuration.getName());
		return builder;
	}
}

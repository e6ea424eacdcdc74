/*
 * Declares the JAX-RS endpoints that agents call under /v1/agent/configurations, which return
 * configurations as JSON.
 */
package com.appdynamics.ua.controller.rest.configurations;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import lombok.NonNull;

@Path(UaConfigurationsAgentService.PATH)
public interface UaConfigurationsAgentService 
{
	public static final String PATH = "/v1/agent/configurations";

	/**
	 * GET /{name} returns the single configuration named in the path.
	 */
	@Path("/{name}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public UaConfigurationDto getConfiguration(
			@PathParam("name") @NonNull String name);

	/**
	 * A GET on the base path, with no suffix, returns every configuration as a list.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public List<UaConfigurationDto> listConfigurations();
}

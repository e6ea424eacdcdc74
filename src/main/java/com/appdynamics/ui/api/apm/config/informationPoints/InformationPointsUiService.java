/*
 * JAX-RS REST interface under the informationPointUiService path for reading and changing an
 * application's information points. Reads are GET calls keyed by application id that return JSON:
 * the raw gatherer configs, the list view rows, or one point's dashboard data. Writes are POST
 * calls: deletion by an array of ids, and creating or updating a gatherer config, which is sent
 * and returned as JSON.
 */
package com.appdynamics.ui.api.apm.config.informationPoints;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("informationPointUiService")
public interface InformationPointsUiService {
	@GET
	@Path("getAllInfoPointGathererConfigsForApplication/{applicationId}")
	@Produces(MediaType.APPLICATION_JSON)
	public AgentSpecificInfoPointGathererConfig[] getAllInfoPointGathererConfigsForApplication(@PathParam("applicationId") long applicationId) throws ServerException;

	/**
	 * The time-range query parameter is passed on as a raw string; nothing here checks its format.
	 */
	@GET
	@Path("getAllInfoPointsListViewData/{applicationId}")
	@Produces(MediaType.APPLICATION_JSON)
	public InformationPointsListViewData getAllInfoPointsListViewData(@PathParam("applicationId") long applicationId, @QueryParam("time-range") String timeRange) throws ServerException;
	
	/**
	 * All four values come from query parameters; when a primitive one such as max-data-points is
	 * absent, JAX-RS supplies 0.
	 */
	@GET
	@Path("getInfoPointDashboardData")
	@Produces(MediaType.APPLICATION_JSON)
	public InformationPointDashboardData getInfoPointDashboardData(@QueryParam("applicationId") long applicationId, @QueryParam("infoPointId") long infoPointId,@QueryParam("time-range") String timeRange,@QueryParam("max-data-points") int maxDataPoints) throws ServerException;
	
	/**
	 * Reads the ids from the request body, declares no media type for it and returns nothing.
	 */
	@POST
	@Path("deleteInformationPoints")
	public void deleteInformationPoints(long[] infoPointIds) throws ServerException;
	
	@POST
	@Path("createInfoPointGathererConfig")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public AgentSpecificInfoPointGathererConfig createInfoPointGathererConfig(AgentSpecificInfoPointGathererConfig infoPointGathererConfig) throws IllegalObjectStateException,ServerException;

	/**
	 * Besides the errors that create declares, this also declares ObjectNotFoundException for a
	 * config that cannot be found.
	 */
	@POST
	@Path("updateInfoPointGathererConfig")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public AgentSpecificInfoPointGathererConfig updateInfoPointGathererConfig(AgentSpecificInfoPointGathererConfig infoPointGathererConfig) throws ObjectNotFoundException,IllegalObjectStateException,ServerException;
}

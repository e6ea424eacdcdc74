/*
 * Declares a JAX-RS resource under the path entityUiService, with one GET endpoint that returns a
 * single persistent entity looked up by its type and id.
 */
package com.appdynamics.ui.common.api.entity;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("entityUiService")
public interface EntityUiService {

	/**
	 * JAX-RS converts the entityType segment through the enum's valueOf, so it must exactly match
	 * an EntityType constant name; the entityId segment must parse as a long.
	 */
	@GET
	@Path("entities/{entityType}/{entityId}")
	@Produces(MediaType.APPLICATION_JSON)
	APersistentObject getEntity(@PathParam("entityType") EntityType entityType,
			@PathParam("entityId") long entityId) throws ServerException;

}

/*
 * Exposes one GET endpoint, databases/parameterChanges/events, which returns
 * DBParameterChangeEvents as JSON for a dbId, an isCluster flag and a timeRange string.
 */
package com.appdynamics.ui.api.dbmon.services.reports;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBParameterChangeEvents;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@Path("databases/parameterChanges")
public interface DBParameterChangesUiService {
	    /**
	     * The method also declares a JSON Consumes type, but every input comes from the query
	     * string, and isCluster is false when it is omitted.
	     */
	    @GET
	    @Path("events")
	    @Produces({ MediaType.APPLICATION_JSON })
	    @Consumes(MediaType.APPLICATION_JSON)
	    DBParameterChangeEvents getParameterChangeEvents(@QueryParam("dbId") long dbId,
	    		@QueryParam("isCluster") boolean isCluster,
	            @QueryParam("timeRange") String timeRange) throws ServerException;
}

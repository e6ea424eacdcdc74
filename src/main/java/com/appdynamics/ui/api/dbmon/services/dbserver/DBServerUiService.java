package com.appdynamics.ui.api.dbmon.services.dbserver;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * DBServerUiService.java
 *
 * UI REST service interface for database server
 */
@UiCodeGen
@Path("dbserver")
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public interface DBServerUiService {

	/**
	 * Get DBServers of a particular type
	 * @param serverType Database Server Type
	 * @return Array of DBServer objects
	 * @throws ServerException
	 */
	@GET
	@Path("getDBServersByType")
	@Produces({ MediaType.APPLICATION_JSON })
    DBServer[] getDBServersByType(@QueryParam("serverType") String serverType) throws ServerException;

	/**
	 * Get DBServers given config ids
	 * @param ids List of DBConfig Ids
	 * @return Array of DBServer objects
	 * @throws ServerException
	 */
	@POST
	@Path("getDBServersByConfigs")
	@Produces({ MediaType.APPLICATION_JSON })	
    DBServer[] getDBServersByConfigs(long[] ids) throws ServerException;
}

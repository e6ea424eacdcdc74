package com.appdynamics.ui.api.dbmon.services.permission;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

/**
 * Service defining permissions for everything dbmon related
 *
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
@Path("permission")
public interface DBMonPermissionUiService {

	/**
	 * @param id database server id
	 * @return true if this user have read permissions for this database server, false otherwise
	 */
	@GET
	@Path("canViewDBServer")
	boolean canViewDBServer(@QueryParam("id") long id) throws ServerException;

	/**
	 * @param id db config id
	 * @return true if this user has edit permissions for this db config, false otherwise
	 */
	@GET
	@Path("canEditDBConfig")
	boolean canEditDBConfig(@QueryParam("id") long id) throws ServerException;

	/**
	 * @param id db config id
	 * @return true if this user has delete permissions for this db config, false otherwise
	 */
	@GET
	@Path("canDeleteDBConfig")
	boolean canDeleteDBConfig(@QueryParam("id") long id) throws ServerException;
	
	/**
	 * @return true if this user can configure settings for Server Monitoring service, otherwise false
	 */
	@GET
	@Path("canConfigureSettings")
	boolean canConfigureSettings() throws ServerException;

	/**
	 * @return true if this user can edit Data Collectors for an application
	 */
	@GET
	@Path("canEditAccountData")
	boolean canEditAccountData() throws ServerException;

}

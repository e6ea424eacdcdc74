/*
 * Exposes one GET endpoint, "dbMonitorConfigUiService/allDBMonitorConfigs", that returns every
 * DBMonitorConfig as a JSON array or throws ServerException.
 */
package com.appdynamics.ui.api.platform.admin;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("dbMonitorConfigUiService")
public interface DBMonitorConfigUiService {

    @Path("allDBMonitorConfigs")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public DBMonitorConfig[] getAllDBMonitorConfigs() throws ServerException;

}

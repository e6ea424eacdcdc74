package com.fenvetra.ee.controller.servlet.rest.databases;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.trackingservice.api.PublicAPI;
import com.appdynamics.ui.api.dbmon.dto.DBConfigListEntry;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.services.collectors.CollectorsUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.util.DbMonPermissionChecker;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.dbmon.license.DBMonLicenseManager;
import com.fenvetra.ee.controller.servlet.TrackingServiceHelper;

import java.net.URI;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

/**
 * Rest web services used to update Database Collector Configurations and return configuration properties to the Java Web Application
 *
 *
 */

@Path("/databases/collectors")
public class DBCollectorsConfigResource {

    private final CollectorsUiServiceImpl collectorsUiService;
    /**
     * Field initializers run before the constructor body, so this is already set when it is passed
     * to CollectorsUiServiceImpl below.
     */
    private final DBMonLicenseManager dbLicenseMgr = GuiceEJBInjectorHolder.getInjector().getInstance(DBMonLicenseManager.class);

    
    
    /**
     * Each resource instance builds its own locator, permission checker and collectors service
     * rather than receiving them by injection.
     */
    public DBCollectorsConfigResource() {
        DbMonUiServiceLocator dbMonUiServiceLocator = new DbMonUiServiceLocator();
		DbMonPermissionChecker dbMonPermissionChecker = new DbMonPermissionChecker(dbMonUiServiceLocator);
		
        this.collectorsUiService = new CollectorsUiServiceImpl(dbMonUiServiceLocator,dbMonPermissionChecker, dbLicenseMgr);
    }
	/**
     * Method returns the configuration properties of all configured databases
     *
     * @return the configuration of all configured databases
     */
    @GET
    @Produces("application/json")
    public Response getAllDbMonitorConfigurations(){
    	// Every endpoint times the call and sends telemetry in finally. The event is therefore
    	// recorded for success, for the mapped error responses and for uncaught exceptions alike.
    	long startTime = System.currentTimeMillis();
    	try{
	        DBConfigListEntry[] requestedConfigs;
	        try{
	            requestedConfigs = collectorsUiService.getAllDbConfigurations();
	        }catch(ServerException e){
	            // Any ServerException becomes 404 here, not an empty list.
	            return Response.status(Response.Status.NOT_FOUND).build();
	        }
	        return Response.ok(requestedConfigs).build();
	        
    	}finally{
    		 TrackingServiceHelper.sendTelemetryEvents(PublicAPI.GET_ALL_COLLECTORS, System.currentTimeMillis() - startTime);
    	}

    }

    /**
     * Method returns the configuration properties of the database corresponding to the specified configuration ID
     *
     * @param dbConfigId the database configuration ID to be retrieved
     * @return the database configuration that matches the specified configuration ID
     */
    @GET
    @Path("/{configId}")
    @Produces("application/json")
    public Response getDbMonitorConfigById(@PathParam("configId") long dbConfigId){
        long startTime = System.currentTimeMillis();
    	try{
	        DBMonitorConfig requestedConfig;
	        try{
	            requestedConfig = collectorsUiService.getDbConfiguration(dbConfigId);
	        }catch(ServerException e){
	            return Response.status(Response.Status.NOT_FOUND).build();
	        }
	        return Response.ok(requestedConfig).build();
	    
    	}finally{
			 TrackingServiceHelper.sendTelemetryEvents(PublicAPI.GET_A_SPECIFIC_COLLECTOR, System.currentTimeMillis() - startTime);
    	}

    }

    /**
     * Method creates a new database configuration
     *
     * @param uri encapsulates context information for a REST request
     * @param dbMonitorConfig contains configuration properties used to create a new database configuration
     * @return database configuration status
     */
    @POST
    @Path("/create")
    @Consumes("application/json")
    public Response createDbMonitorConfig(@Context UriInfo uri, DBMonitorConfig dbMonitorConfig) {
    	long startTime = System.currentTimeMillis();
    	try{
	    	DBMonitorConfig newConfig;
	        try{
	            newConfig = collectorsUiService.createDbConfiguration(dbMonitorConfig);
	        }catch(ServerException e){
	            // Create is the only endpoint that maps ServerException to 400; the others use
	            // 404.
	            return Response.status(Response.Status.BAD_REQUEST).build();
	        }
	        String path = uri.getAbsolutePath().toString();
	        // Long.toString takes a primitive, so the service must return a config with a non-null
	        // id or unboxing throws.
	        Long configId = newConfig.getId();
	        String configIdStr = Long.toString(configId);
	        // The new id is appended to this request's own path. For example, a POST to
	        // .../databases/collectors/create that yields id 42 gets Location
	        // .../databases/collectors/create/42.
	        URI newConfigURI = UriBuilder.fromPath(path).segment(configIdStr).build();
	        return Response.created(newConfigURI).build();
        
    	}finally{
			 TrackingServiceHelper.sendTelemetryEvents(PublicAPI.CREATE_A_COLLECTOR, System.currentTimeMillis() - startTime);
    	}

    }

    /**
     * Method updates an existing database configuration
     *
     * @param modifiedConfig contains properties used to update an existing database configuration
     * @return database configuration status
     */
    @POST
    @Path("/update")
    @Consumes("application/json")
    @Produces("application/json")
    public Response updateDbMonitorConfig(DBMonitorConfig modifiedConfig){
    	long startTime = System.currentTimeMillis();
    	try{
	        DBMonitorConfig updatedConfig;
	        try{
	        	updatedConfig = collectorsUiService.updateDbConfiguration(modifiedConfig);
	        }catch(ServerException e){
	            return Response.status(Response.Status.NOT_FOUND).build();
	        }
	        return Response.ok(updatedConfig).build();
    	}finally{
			 TrackingServiceHelper.sendTelemetryEvents(PublicAPI.UPDATE_A_COLLECTOR, System.currentTimeMillis() - startTime);
    	}

    }

    /**
     * Method deletes the configuration properties of the database corresponding to the specified configuration ID
     *
     * @param dbConfigId the database configuration ID that should be deleted
     */
    @DELETE
    @Path("/{configId}")
    public Response deleteDbMonitorConfig(@PathParam("configId") long dbConfigId){
    	long startTime = System.currentTimeMillis();
    	try{
	    	// A single delete reuses the batch path with a one-element array but records only the
	    	// single-delete telemetry event.
	    	long[] toBeDeleted = new long[]{ dbConfigId };
	        return deleteDbMonitorConfigs(toBeDeleted);
    	}finally{
			 TrackingServiceHelper.sendTelemetryEvents(PublicAPI.DELETE_A_SPECIFIC_COLLECTOR, System.currentTimeMillis() - startTime);
    	}
    }

    /**
     * Method deletes the configuration properties of multiple database collector configurations
     *
     * @param toBeDeleted the array of database configuration IDs to be deleted
     */
    @POST
    @Path("/batchDelete")
    public Response batchDeleteDbMonitorConfigs(long[] toBeDeleted){
    	long startTime = System.currentTimeMillis();
     	try{
     		return deleteDbMonitorConfigs(toBeDeleted);
     	}finally{
				 TrackingServiceHelper.sendTelemetryEvents(PublicAPI.BATCH_DELETE_MULTIPLE_COLLECTORS, System.currentTimeMillis() - startTime);
    	}

    }

    /**
     * Shared by single and batch delete. A ServerException for any part of the batch gives 404
     * with no per-id result; otherwise the status is 200 with an empty body.
     */
    private Response deleteDbMonitorConfigs(long[] toBeDeleted){
        try{
            collectorsUiService.batchDeleteDbConfigurationByIds(toBeDeleted);
        }catch(ServerException e){
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return Response.status(Response.Status.OK).build();
    }

}

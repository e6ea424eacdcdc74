/*
 * Serves read-only JSON endpoints that fetch monitored database servers from the DB monitoring
 * service's server store. Each result is converted to a controller DBServer DTO through
 * DBMonServiceUtil. Each handler times itself and, in a finally block, reports the elapsed
 * milliseconds as a telemetry event.
 */
package com.fenvetra.ee.controller.servlet.rest.databases;

import com.appdynamics.trackingservice.api.PublicAPI;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.servlet.TrackingServiceHelper;

import java.util.Collection;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

/**
 * Rest web services used to get monitored database servers
 *
 *
 */

@Path("/databases/servers")
public class DBServersResource {

	public static final String DBSERVERS_PATH = "/databases/servers";
	/**
	 * The locator is fetched once, when this resource object is created.
	 */
	private final DbMonUiServiceLocator dbMonUiServiceLocator = DbMonUiServiceLocator.instance();

	/**
	 * Get an instance, by id, of a DBServer
	 * 
	 * @return DBServer
	 */
	@GET
	@Path("/{dbServerId}")
	@Produces("application/json")
	public DBServer getDBServerById(@PathParam("dbServerId") long dbServerId) throws ServerException {
		long startTime = System.currentTimeMillis();
		try{
			// The store lookup and the conversion happen in one expression. A ServerException
			// propagates to the caller, but only after telemetry is sent.
			return DBMonServiceUtil.dbMonToController(dbMonUiServiceLocator.getDBMonService().dbServerStore().getById(dbServerId));
		}finally{
			 // This runs on success and on exception, so failed lookups are timed too.
			 TrackingServiceHelper.sendTelemetryEvents(PublicAPI.GET_DATABASE_SERVER_DETAILS, System.currentTimeMillis() - startTime);
		} 
	}

	/**
	 * Get every DBServer being monitored
	 * 
	 * @return DBServer[] with all the monitored DBServers
	 */
	@GET
	@Produces("application/json")
	public DBServer[] getDBServers() throws ServerException {
		long startTime = System.currentTimeMillis();
		try{
			// The raw, unchecked Collection cast lets the whole getAll() result go to the
			// conversion that yields DBServer[].
			return DBMonServiceUtil.dbMonToController((Collection) dbMonUiServiceLocator.getDBMonService().dbServerStore().getAll());
		}finally{
			 TrackingServiceHelper.sendTelemetryEvents(PublicAPI.GET_ALL_MONITORED_DATABASE_SERVERS, System.currentTimeMillis() - startTime);
		}
	}
}

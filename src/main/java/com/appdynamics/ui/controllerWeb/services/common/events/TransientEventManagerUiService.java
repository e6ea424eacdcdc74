/*
 * Exposes transient-event calls as JSON REST endpoints under "transientEvent", each delegating to
 * the transient event manager from the UI service locator. getSession opens a session for a node,
 * and startDBMonOperation starts a database-monitoring operation in it. getData then reads results
 * for that session, operation and operation id, and closeSession ends the session.
 */
package com.appdynamics.ui.controllerWeb.services.common.events;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.events.TransientEventStartOperationData;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@Path("transientEvent")
@UiCodeGen
public class TransientEventManagerUiService extends AUiService {

	private static Logger logger = Logger.getLogger(TransientEventManagerUiService.class.getName());
	
	@GET
	@Path("getSession")
	@Produces("application/json")
	public TransientSession getSession(@QueryParam("nodeId") long nodeId, @QueryParam("sessionType") String sessionType) throws ServerException {
		return getUIServiceLocator().getTransientEventManager().startSession(nodeId, sessionType);
	}

	@POST
	@Path("startDBMonOperation")
	@Produces("application/json")
	@Consumes("application/json")
	public String startDBMonOperation(TransientEventStartOperationData startOpData) throws ServerException {
            // An unknown operation surfaces as IllegalArgumentException, and a rejected transient
            // session gives null instead of an id.
            return DBTransientEventsHelper.handleDBMonOperation(startOpData);
	}
		

	@POST
	@Path("getData")
	@Produces("application/json")
	@Consumes("application/json")
	public TransientData getData(TransientSession session, @QueryParam("operation") String operation,
                                 @QueryParam("opId") String opId) throws ServerException {
		// The session arrives as the JSON body, while the operation name and opId come from the
		// query string.
		return getUIServiceLocator().getTransientEventManager().getTransientData(session, operation, opId);
	}	
	
	@POST
	@Path("closeSession")
	public void closeSession(@QueryParam("sessionId") String sessionId, @QueryParam("nodeId") long nodeId) throws ServerException {
		getUIServiceLocator().getTransientEventManager().closeSession(sessionId, nodeId);
	}
	
}

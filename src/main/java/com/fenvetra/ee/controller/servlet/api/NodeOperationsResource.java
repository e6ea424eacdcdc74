/*
 * Exposes the agent operations of one application component node over REST: listing them, creating
 * one and fetching one by id. Every endpoint reaches AgentOperationService through
 * getAgentOperationService, which looks the service up from the Guice injector on first use and
 * keeps it in a field. A ServerException in any endpoint becomes a 500 whose error body carries a
 * random reference code, and the same code is logged with the exception so a client report can be
 * matched to the log entry.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.rest.api.RestAPI;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.AppAgentOperationFilter;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public class NodeOperationsResource  extends Resource {
	private static Logger logger = Logger.getLogger(NodeOperationsResource.class.getName());
	
	/**
	 * Node that all operations are scoped to: it is the filter for listing and ownership checks
	 * and the target of newly created operations.
	 */
	private long _nodeId;
	
	/**
	 * Cached service, null until the first getAgentOperationService call.
	 */
	private AgentOperationService agentOperationService;
	
	NodeOperationsResource(long nodeId) {
		_nodeId = nodeId;
	}
	
	@GET
	@Produces(value={"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getAllOperations(@Context UriInfo uri, @Context IApplicationDiagnosticDataManager diagMgr) {
		AppAgentOperationFilter filter = new AppAgentOperationFilter();
		filter.setApplicationComponentNodeId(_nodeId);
		RestAPI.Operations.Builder operationsBuilder =  RestAPI.Operations.newBuilder();
		try {
			AgentOperationService agentOperationService = getAgentOperationService();
			for (AppAgentOperation operation: agentOperationService.getAgentOperations(filter))
				operationsBuilder.addOperations(setOperationBuilder(RestAPI.Operation.newBuilder(), operation));
		} catch (ServerException e) {
			String refCode = UUID.randomUUID().toString();
			logger.log(Level.SEVERE, refCode, e);
			return
					Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1",
									e.getMessage(),
									refCode)).build();			
		}		
		return Response.ok(operationsBuilder.addActions(RestApiUtils.createThreadDumpOperation(
							uri.getAbsolutePath().toString()))
							.addActions(RestApiUtils.createAgentLogsOperation(
										uri.getAbsolutePath().toString())).build()).build();
		
	}
	
	
	@POST
	@Consumes(value={"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
	@Produces(value={"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response createAppAgentOperation(RestAPI.OperationRequest request, @Context UriInfo uri, @Context IApplicationDiagnosticDataManager diagMgr) {
		
		RestAPI.Operation.Builder operationBuilder = RestAPI.Operation.newBuilder();
		
		try {
			AppAgentOperation operation = new AppAgentOperation();
			operation.setOperationName(request.getName());
			operation.setApplicationComponentNodeId(_nodeId);
			operation.setAffectedEntity(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, _nodeId));
			// Properties are copied only when the request has some; otherwise setProperties is
			// never called on the new operation.
			if (request.getPropertiesCount() > 0) {
				NameValuePair[] props = new NameValuePair[request.getPropertiesCount()];
				int idx = 0;
				for (RestAPI.NameValuePair kvpair : request.getPropertiesList()) {
					props[idx++] = new NameValuePair(kvpair.getName(), kvpair.getValue());
				}
				operation.setProperties(props);
				
			}
			
			AgentOperationService agentOperationService = getAgentOperationService();
			// The response is filled from the operation the service returns, not from the request,
			// so the id and status come from the service.
			setOperationBuilder(operationBuilder, agentOperationService.createAppAgentOperationOnNode(operation));
			
		} catch (ServerException e) {
			String refCode = UUID.randomUUID().toString();
			logger.log(Level.SEVERE, refCode, e);
			return
			Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", 
								   e.getMessage(), 
								   refCode)).build();			

		}		
		
		// Answers 201 Created with a Location made of the request path plus the new id, for
		// example .../42 for an operation with id 42.
		return Response.status(Response.Status.CREATED).entity(operationBuilder.build()).location(uri.getAbsolutePathBuilder().path(operationBuilder.getId()).build()).build(); 		
	}
	
	@GET
	@Path(value="{opId}")
	@Produces(value={"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getOperationById(@PathParam(value="opId") long operationId) {
		
		AppAgentOperation operation = null;
		try {
			AgentOperationService agentOperationService = getAgentOperationService();
			operation = agentOperationService.getAppAgentOperationById(operationId);
			// An id that exists but belongs to another node also yields 404. belongsToNode lists
			// all of this node's operations and scans them, so each lookup makes a second service
			// call.
			if (null == operation || !belongsToNode(agentOperationService, operationId))
				return Response.status(Response.Status.NOT_FOUND).build();
		} catch (ServerException e) {
			String refCode = UUID.randomUUID().toString();
			logger.log(Level.SEVERE, refCode, e);
			return
					Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", 
										   e.getMessage(), 
					        			   refCode)).build();			
		}		
		
		return Response.ok(setOperationBuilder(RestAPI.Operation.newBuilder(), operation).build()).build();
	}
	
	/**
	 * Fills and returns the builder it was given: the id as a decimal string, the status as its
	 * enum constant name, and properties only when the array is non-null.
	 */
	private RestAPI.Operation.Builder setOperationBuilder(RestAPI.Operation.Builder builder, AppAgentOperation operation) {
		builder.setId(Long.toString(operation.getId()));
		builder.setName(operation.getOperationName());
		builder.setStatus(operation.getStatus().name());
		
		NameValuePair[] nvpairs = operation.getProperties();
		if (nvpairs != null) {
			for (NameValuePair nvpair:nvpairs) {
				builder.addProperties(RestAPI.NameValuePair.newBuilder().
						setName(nvpair.getName()).
						setValue(nvpair.getValue()));
			}
		}
		
		return builder;
	}
	
	private boolean belongsToNode(AgentOperationService agentOperationService, long operationId) throws ServerException {
		AppAgentOperationFilter filter = new AppAgentOperationFilter();
		filter.setApplicationComponentNodeId(_nodeId);
		for (AppAgentOperation nodeOperation : agentOperationService.getAgentOperations(filter)) {
			if (nodeOperation.getId() == operationId)
				return true;
		}
		return false;
	}
	
	/**
	 * The first call asks the Guice injector; later calls reuse the field, so the local variables
	 * of the same name in the endpoints hold this same instance.
	 */
	private AgentOperationService getAgentOperationService() {
		if (agentOperationService == null) {
			agentOperationService = GuiceEJBInjectorHolder.getInjector().getInstance(AgentOperationService.class);
		}
		return agentOperationService;
		
	}
	

}

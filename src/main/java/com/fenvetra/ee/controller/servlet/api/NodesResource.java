/*
 * Serves the node part of a REST API as a JAX-RS resource, scoped to one application when an id is
 * given and otherwise to every node the component manager knows. The node list, the stale node
 * list and single-node lookups are built into RestAPI messages by RestApiUtils. The single-node
 * lookup and the operations sub-path both go through validateNode, which turns a missing node or a
 * node outside the scope into 404 and a ServerException into 500. The operations sub-path then
 * hands off to NodeOperationsResource.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.rest.api.RestAPI;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public class NodesResource extends Resource
{

    private static Logger logger = Logger.getLogger(NodeOperationsResource.class.getName());

    /**
     * Set once by the constructor and read by every request method; when absent, no application
     * filter is applied to listings or validation.
     */
    private Optional<Long> _appId;

    @GET
    @Produces({
        "application/vnd.appd.cntrl+json;v=1",
        "application/vnd.appd.cntrl+xml;v=1",
        "application/vnd.appd.cntrl+protobuf;v=1"
    })
    public Response get(@Context UriInfo uri,
            @Context IApplicationComponentManager compMgr)
    {

        // The scope and the request's absolute path builder are both passed to the utility, so the
        // listing is filtered by _appId.
        RestAPI.Nodes.Builder nodesBuilder = RestApiUtils.createNodesBuilder(compMgr, _appId, uri.getAbsolutePathBuilder());

        return Response.ok(nodesBuilder.build()).build();
    }

    public NodesResource(Optional<Long> appId)
    {
        this._appId = appId;
    }

    /**
     * GET .../nodes/{node-id}
     */
    @GET
    @Path("{nodeId}")
    @Produces({
        "application/vnd.appd.cntrl+json;v=1",
        "application/vnd.appd.cntrl+xml;v=1",
        "application/vnd.appd.cntrl+protobuf;v=1"
    })
    public Response getNodeById(@PathParam("nodeId") long nodeId,
            @Context UriInfo uri,
            @Context IApplicationComponentManager compMgr)
    {
        // Validate the node
        ApplicationComponentNode node = validateNode(compMgr, nodeId);

        // For a request to .../nodes/7 this yields .../nodes/7/operations, the same path the
        // sub-resource locator below serves; both actions and the link reuse it.
        String operationsUri = uri.getAbsolutePathBuilder().path("operations").build().toString();

        RestAPI.Link.Builder operationsLinkBuilder = RestAPI.Link.newBuilder()
                .setHref(operationsUri)
                .setName("operations");

        RestAPI.Node restNode = RestApiUtils.createNodeBuilder(node)
                .addActions(RestApiUtils.createThreadDumpOperation(operationsUri))
                .addActions(RestApiUtils.createAgentLogsOperation(operationsUri))
                .addLinks(operationsLinkBuilder)
                .build();
        return Response.ok(restNode).build();
    }

    /**
     * GET .../nodes/stalenodes
     */
    @GET
    @Path("stalenodes")
    @Produces({
        "application/vnd.appd.cntrl+json;v=1",
        "application/vnd.appd.cntrl+xml;v=1",
        "application/vnd.appd.cntrl+protobuf;v=1"
    })
    public Response getNodeById(@Context UriInfo uri,
            @Context IApplicationComponentManager compMgr)
    {

        // JAX-RS prefers the literal "stalenodes" segment over the {nodeId} template, so this path
        // is never parsed as a long node id.
        RestAPI.Nodes.Builder nodesBuilder = RestApiUtils.createStaleNodeBuilder(compMgr, _appId);

        return Response.ok(nodesBuilder.build()).build();
    }
    
    /**
     * .../nodes/{node-id}/operations
     */
    @Path("{nodeId}/operations")
    public NodeOperationsResource getOperationsByNodeId(@PathParam("nodeId") long nodeId, @Context IApplicationComponentManager compMgr)
    {
        // Validate the node
        validateNode(compMgr, nodeId);

        // Validation runs before the sub-resource is created, so requests for unknown or
        // out-of-scope nodes get 404 before any operation method is matched.
        return new NodeOperationsResource(nodeId);
    }

    /**
     * Validates that the given node already exists and, under an application's path, belongs to
     * that application.
     *
     * @param compMgr
     * @param nodeId
     * @return an ApplicationComponentNode if the node is valid. Otherwise
     * throws a WebApplicationException
     */
    private ApplicationComponentNode validateNode(IApplicationComponentManager compMgr, long nodeId)
    {
        // A null node, or a node of another application than the path's, maps to 404. A
        // ServerException maps to 500 with a random reference code.
        try
        {
            ApplicationComponentNode node = compMgr.getApplicationComponentNodeById(nodeId);
            // Short-circuiting means the application lookup only runs for an existing node and
            // only when the resource is scoped to an application.
            if (null == node || (_appId.isPresent() && compMgr.getApplicationIdByNodeId(nodeId) != _appId.get()))
            {
                throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).build());
            }
            return node;
        }
        catch (ServerException e)
        {
            // A fresh reference code is logged with the exception and returned in the 500 body,
            // letting a client-reported code be matched to the log entry.
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            throw new WebApplicationException(Response.serverError().entity(
                    RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build());
        }
    }
}

/*
 * Serves a REST resource for account roles: creating, fetching by id or name, listing, updating
 * and deleting roles, and linking roles to or unlinking them from users and groups. Storage is
 * handed to an injected IAccountRoleManager, and conversion between wire DTOs and AccountRole
 * objects to an injected RbacEndPointsMapper. Every handler follows one shape: note the start
 * time, check arguments with Guava Preconditions, require account-level ADMINISTER_RBAC through
 * validatePermission, call the role manager, then report timing and call-count metrics. A
 * PermissionException becomes a plain-text 403; other exceptions become a plain-text 500 and count
 * as errors; a finally block sends a telemetry event with the elapsed time on every path.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.rest.api.RestAPI;
import com.appdynamics.trackingservice.api.PublicAPI;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ObjectVersionException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.servlet.TrackingServiceHelper;
import com.fenvetra.ee.controller.servlet.api.mappers.RbacEndPointsMapper;
import com.sun.jersey.api.client.ClientResponse;

import java.util.List;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@SuppressWarnings("deprecation")
public class RolesResource extends Resource{
    private final static Logger logger = Logger.getLogger(RolesResource.class.getName());

    /**
     * Metric paths are pipe-separated names. Each successful call reports its latency twice: once
     * under one of these four operation paths (READ, UPDATE, CREATE, DELETE) and once under the
     * role-wide ROLE path.
     */
    private static final String RBAC_REST_API_READ_ART_METRIC_PATH = "RBAC|REST API|READ|Average Response Time";
    private static final String RBAC_REST_API_UPDATE_ART_METRIC_PATH = "RBAC|REST API|UPDATE|Average Response Time";
    private static final String RBAC_REST_API_CREATE_ART_METRIC_PATH = "RBAC|REST API|CREATE|Average Response Time";
    private static final String RBAC_REST_API_DELETE_ART_METRIC_PATH = "RBAC|REST API|DELETE|Average Response Time";
    /**
     * Role-wide metrics shared by all handlers: latency (ART) and calls per minute (CPM) are
     * reported only on success, and errors per minute (EPM) only from the catch blocks.
     */
    private static final String RBAC_REST_API_ROLE_ART_METRIC_PATH = "RBAC|REST API|ROLE|Average Response Time";
    private static final String RBAC_REST_API_ROLE_CPM_METRIC_PATH = "RBAC|REST API|ROLE|Calls per Minute";
    private static final String RBAC_REST_API_ROLE_EPM_METRIC_PATH = "RBAC|REST API|ROLE|Errors per Minute";

    public RolesResource() throws ServerException {
    }

    @VisibleForTesting
    RolesResource(IPermissionsManagerInternal permissionsManager) {
        this.permissionsManager = permissionsManager;
    }

    /**
     * Creates a role from the request body and returns the role the manager produced, converted
     * back to a DTO, with status 200.
     */
    @POST
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    @Consumes({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response createRole(RestAPI.RbacRole dto, @Context IAccountRoleManager roleManager,
                               @Context UriInfo uri, @Context SecurityContext cxt, @Context RbacEndPointsMapper mapper,
                               @Context Request req) {

        // Taken before validation, so the telemetry sent in finally includes time spent on failed
        // checks.
        long start = System.currentTimeMillis();
        try {
            // Validation runs before any call to the manager: the id must be 0, the name non-null,
            // the caller must hold the admin permission, and the permission list must be empty.
            // Any failure skips the create entirely.
            validateCreationDto(dto);
            // The body is converted to an AccountRole for the manager, and the stored result is
            // what gets serialised below, not the incoming DTO.
            AccountRole role = roleManager.createAccountRole(mapper.convert(dto));
            Response response = Response.ok(mapper.convert(role)).build();
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_CPM_METRIC_PATH, 1);
            long time = System.currentTimeMillis();
            // One clock reading feeds both averages, so the CREATE and ROLE paths get the same
            // value; e.g. start 1000 and time 1035 report 35 ms to each.
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_CREATE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_ROLE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_CPM_METRIC_PATH, 1);
            return response;
        } catch (PermissionException e) {
            // Only the error count is reported on failure; no latency metric is sent for failed
            // calls.
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            Response response= Response.status(ClientResponse.Status.FORBIDDEN)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
            return response;
        } catch (Exception e) {
            // Catches everything else, including IllegalArgumentException and NullPointerException
            // from the Preconditions checks and the plain Exception from validatePermissionDto, so
            // bad input answers 500 with the exception message as body.
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            Response response=Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
            return response;
        } finally {
            // Runs after the return value above is computed and on every exception path, so each
            // request sends exactly one CREATE_ROLE telemetry event.
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.CREATE_ROLE, System.currentTimeMillis() - start);
        }
    }

    /**
     * Fetches one role by numeric id and returns it converted to a DTO.
     */
    @GET
    @Path("{id}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response get(@PathParam("id") Long id, @Context UriInfo uri, @Context SecurityContext ctx,
                        @Context RbacEndPointsMapper mapper, @Context IAccountRoleManager roleManager) {
        Response response;
        long start = System.currentTimeMillis();
        try {
            // The null check comes first and short-circuits, so unboxing in id != 0 cannot throw.
            // An id of 0 throws IllegalArgumentException and the caller gets a 500 with body "Need
            // a valid 'id' to get role".
            Preconditions.checkArgument(id != null && id != 0, "Need a valid 'id' to get role");
            // The permission check follows the argument check, so a caller without permission who
            // sends id 0 receives the 500 for the bad id, not a 403.
            validatePermission();
            AccountRole role = roleManager.getAccountRoleById(id);
            response=Response.ok().entity(mapper.convert(role)).build();
            long time = System.currentTimeMillis();
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_READ_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_ROLE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_CPM_METRIC_PATH, 1);
        } catch (PermissionException e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } catch (Exception e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response=Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.GET_ROLE_BY_ID, System.currentTimeMillis() - start);
        }
        // Single exit point: whichever branch ran has assigned response, and the finally block has
        // already sent telemetry.
        return response;
    }

    /**
     * Fetches one role by its name, taken from the path segment after name/.
     */
    @GET
    @Path("name/{name}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response get(@PathParam("name") String name, @Context UriInfo uri, @Context SecurityContext ctx,
                        @Context RbacEndPointsMapper mapper, @Context IAccountRoleManager roleManager) {
        Response response ;
        long start = System.currentTimeMillis();
        try {
            // Only null is rejected; an empty or blank name passes through to the manager
            // unchanged.
            Preconditions.checkArgument(name != null, "Need a valid 'name' to get role");
            validatePermission();
            AccountRole role = roleManager.getAccountRoleByName(name);
            response=Response.ok().entity(mapper.convert(role)).build();
            long time = System.currentTimeMillis();
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_READ_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_ROLE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_CPM_METRIC_PATH, 1);
            // Returns from inside try; the finally block still sends GET_ROLE_BY_NAME telemetry
            // before the method actually returns.
            return response;
        } catch (PermissionException e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } catch (Exception e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.GET_ROLE_BY_NAME, System.currentTimeMillis() - start);
        }
        return response;
    }

    /**
     * Updates the role named by the path id with the name and other own fields from the body,
     * keeping its stored version and permissions.
     */
    @PUT
    @Path("{id}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    @Consumes({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response updateAccountRole(RestAPI.RbacRole dto, @PathParam("id") Long id, @Context UriInfo uri,
                                      @Context SecurityContext cxt, @Context RbacEndPointsMapper mapper,
                                      @Context IAccountRoleManager roleManager, @Context Request req) {

        Response response;
        long start = System.currentTimeMillis();
        try {
            // The id in the body must equal the id in the path; a mismatch throws
            // IllegalArgumentException with "id is not match", answered with a 500.
            Preconditions.checkArgument(dto.getId() == id, "id is not match");
            // Requires a non-zero id, a non-null name, the admin permission and an empty
            // permission list before the stored role is even read.
            validateUpdateDto(dto);
            AccountRole accountRole = mapper.convert(dto);
            // Looks up the stored role by the id on the converted object, which the check above
            // tied to the path id.
            AccountRole originalRole = roleManager.getAccountRoleById(accountRole.getId());
            // A missing role becomes an ObjectNotFoundException whose message names the id; it
            // leaves through the catch clauses below and is sent with that message as body.
            if(originalRole == null){
            	throw new ObjectNotFoundException("AccountRole [id=" + dto.getId() + "] does not exist.");
            }
            // Version and permissions come from the stored role; only the role's own fields are updated
            accountRole.setVersion(originalRole.getVersion());
            accountRole.setPermissions(originalRole.getPermissions());
            // The manager's returned role replaces the local one, so the response reflects what
            // was stored rather than the request.
            accountRole = roleManager.updateAccountRole(accountRole);
            response=Response.ok().entity(mapper.convert(accountRole)).build();
            long time = System.currentTimeMillis();
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_UPDATE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_ROLE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_CPM_METRIC_PATH, 1);
            return response;
        } catch (ObjectVersionException e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type("text/plain")
                    .entity("Role is updated by another thread")
                    .build();
        } catch (PermissionException e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } catch (Exception e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } finally {
            // Sent on every path, including the early return of the success case.
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.UPDATE_ROLE, System.currentTimeMillis() - start);
        }
        return response;
    }

    /**
     * Deletes the role with the given id and answers 200 with no body.
     */
    @DELETE
    @Path("{id}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response delete(@PathParam("id") Long id, @Context UriInfo uri, @Context SecurityContext ctx,
                           @Context IAccountRoleManager roleManager) {
        Response response;
        long start = System.currentTimeMillis();
        try {
            // Same argument rule as the lookup by id: null or 0 is rejected with a 500 before any
            // permission check or deletion.
            Preconditions.checkArgument(id != null && id != 0, "Need a valid 'id' to delete role");
            validatePermission();
            roleManager.deleteAccountRole(id);
            long time = System.currentTimeMillis();
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_DELETE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_ROLE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_CPM_METRIC_PATH, 1);
            // Built only after deleteAccountRole returned normally; if the manager throws, the
            // catch blocks replace it with an error response.
            response = Response.ok().build();
        } catch (PermissionException e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } catch (Exception e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response =Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.DELETE_ROLE, System.currentTimeMillis() - start);
        }
        return response;
    }

    /**
     * Lists all roles, using the manager's summary form, as one collection DTO.
     */
    @GET
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getAllAccountRoles(@Context RbacEndPointsMapper mapper, @Context IAccountRoleManager roleManager) {
        Response response;
        long start = System.currentTimeMillis();
        try {
            // No arguments to check here, so the permission check is the first step.
            validatePermission();
            // Summaries come back as an array, which the mapper turns into a single RbacRoles
            // wrapper for the body.
            AccountRole[] roles = roleManager.getAllAccountRoleSummaries();
            RestAPI.RbacRoles roleDtos = mapper.convert(roles);
            response = Response.ok().entity(roleDtos).build();
            long time = System.currentTimeMillis();
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_READ_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_ROLE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_CPM_METRIC_PATH, 1);
        } catch (PermissionException e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } catch (Exception e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.GET_ALL_ROLES, System.currentTimeMillis() - start);
        }
        return response;
    }

    /**
     * Assigns the role to one user, both identified by path segments, and answers 200 with no
     * body.
     */
    @PUT
    @Path("{roleId}/users/{userId}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    @Consumes({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response addUserToRole(@PathParam("roleId") Long roleId, @PathParam("userId") Long userId, @Context UriInfo uri,
                               @Context SecurityContext cxt, @Context RbacEndPointsMapper mapper,
                               @Context IAccountRoleManager roleManager, @Context Request req) {
        Response response;
        long start = System.currentTimeMillis();
        try {
            // Both ids are checked before the permission check; the first null or 0 id ends the
            // call with a 500 naming that parameter.
            Preconditions.checkArgument(roleId != null && roleId != 0, "Need a valid 'roleId'");
            Preconditions.checkArgument(userId != null && userId != 0, "Need a valid 'userId'");
            validatePermission();
            // The manager takes the role id first and the user id second, matching the order of
            // the path segments.
            roleManager.addAccountRoleToUsers(roleId, userId);
            long time = System.currentTimeMillis();
            // Adding a user is counted under the UPDATE latency path, not CREATE.
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_UPDATE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_ROLE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_CPM_METRIC_PATH, 1);
            response = Response.ok().build();
        } catch (PermissionException e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } catch (Exception e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.ADD_ROLE_TO_USER, System.currentTimeMillis() - start);
        }
        return response;
    }

    /**
     * Removes the role from one user and answers 200 with no body.
     */
    @DELETE
    @Path("{roleId}/users/{userId}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response removeUserFromRole(@PathParam("roleId") Long roleId, @PathParam("userId") Long userId, @Context UriInfo uri,
                                       @Context SecurityContext ctx, @Context IAccountRoleManager roleManager) {
        Response response;
        long start = System.currentTimeMillis();
        try {
            // As in addUserToRole, a null or 0 id for either parameter is rejected before the
            // permission check.
            Preconditions.checkArgument(roleId != null && roleId != 0, "Need a valid 'roleId'");
            Preconditions.checkArgument(userId != null && userId != 0, "Need a valid 'userId'");
            validatePermission();
            roleManager.removeAccountRoleFromUsers(roleId, userId);
            long time = System.currentTimeMillis();
            // Removing a user is counted under the DELETE latency path.
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_DELETE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_ROLE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_CPM_METRIC_PATH, 1);
            response = Response.ok().build();
        } catch (PermissionException e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } catch (Exception e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.REMOVE_ROLE_FROM_USER, System.currentTimeMillis() - start);
        }
        return response;
    }

    /**
     * Assigns the role to one group and answers 200 with no body, mirroring addUserToRole.
     */
    @PUT
    @Path("{roleId}/groups/{groupId}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    @Consumes({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response addGroupToRole(@PathParam("roleId") Long roleId, @PathParam("groupId") Long groupId, @Context UriInfo uri,
                               @Context SecurityContext cxt, @Context RbacEndPointsMapper mapper,
                               @Context IAccountRoleManager roleManager, @Context Request req) {

        Response response;
        long start = System.currentTimeMillis();
        try {
            // The role id is checked first, so a request where both ids are 0 reports "Need a
            // valid 'roleId'".
            Preconditions.checkArgument(roleId != null && roleId != 0, "Need a valid 'roleId'");
            Preconditions.checkArgument(groupId != null && groupId != 0, "Need a valid 'groupId'");
            validatePermission();
            // The manager takes the role id first and the group id second, in the same order as
            // the path.
            roleManager.addAccountRoleToGroups(roleId, groupId);
            long time = System.currentTimeMillis();
            // Adding a group is counted under the UPDATE latency path, like adding a user.
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_UPDATE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_ROLE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_CPM_METRIC_PATH, 1);
            response = Response.ok().build();
        } catch (PermissionException e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } catch (Exception e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.ADD_ROLE_TO_GROUP, System.currentTimeMillis() - start);
        }
        return response;
    }

    /**
     * Removes the role from one group and answers 200 with no body, mirroring removeUserFromRole.
     */
    @DELETE
    @Path("{roleId}/groups/{groupId}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response removeGroupFromRole(@PathParam("roleId") Long roleId, @PathParam("groupId") Long groupId, @Context UriInfo uri,
                                       @Context SecurityContext ctx, @Context IAccountRoleManager roleManager) {
        Response response;
        long start = System.currentTimeMillis();
        try {
            // Both ids must be non-null and non-zero; the role id is checked first.
            Preconditions.checkArgument(roleId != null && roleId != 0, "Need a valid 'roleId'");
            Preconditions.checkArgument(groupId != null && groupId != 0, "Need a valid 'groupId'");
            validatePermission();
            roleManager.removeAccountRoleFromGroups(roleId, groupId);
            long time = System.currentTimeMillis();
            // Removing a group is counted under the DELETE latency path.
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_DELETE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_ROLE_ART_METRIC_PATH, time - start);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_CPM_METRIC_PATH, 1);
            response = Response.ok().build();
        } catch (PermissionException e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } catch (Exception e) {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_ROLE_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type("text/plain")
                    .entity(e.getMessage())
                    .build();
        } finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.REMOVE_ROLE_FROM_GROUP, System.currentTimeMillis() - start);
        }
        return response;
    }

    /**
     * Either returns true or throws: IllegalArgumentException for id 0, NullPointerException for a
     * null name, PermissionException without admin rights, or Exception for a non-empty permission
     * list. Callers rely only on the throw.
     */
    private boolean validateUpdateDto(RestAPI.RbacRole role) throws Exception {
        // Unlike creation, an update needs an id other than 0, since the id selects the stored
        // role.
        Preconditions.checkArgument(role.getId() != 0, "Need a valid 'id' to update role");
        Preconditions.checkNotNull(role.getName(), "'name' field of role should not be null");
        validatePermission();
        validatePermissionDto(role.getPermissionsList());
        return true;
    }

    /**
     * Same checks as validateUpdateDto except the id rule is inverted: it must be 0, meaning the
     * client supplies no id. A body with id 5 is answered with a 500 and "'id' field of role
     * should not be provided upon creation".
     */
    private boolean validateCreationDto(RestAPI.RbacRole role) throws Exception {
        Preconditions.checkArgument(role.getId() == 0, "'id' field of role should not be provided upon creation");
        Preconditions.checkNotNull(role.getName(), "'name' field of role should not be null");
        validatePermission();
        validatePermissionDto(role.getPermissionsList());
        return true;
    }

    /**
     * Turns any failure of the inherited checkPermission into a PermissionException, which every
     * handler answers with 403.
     */
    private void validatePermission() throws PermissionException {
        try{
            // Requires the ADMINISTER_RBAC action on the account entity, so a single account-wide
            // permission governs every endpoint here, whichever role is targeted.
            checkPermission(
                    new EntityDefinition(EntityType.ACCOUNT),
                    PermissionAction.ADMINISTER_RBAC , true);
        }catch(Exception e){
        	throw new PermissionException("Current user does not have account admin permission");
        }
    }

    /**
     * Roles created or updated through this resource may carry no permissions; the update path
     * copies stored permissions onto the role instead.
     */
    private void validatePermissionDto(List<RestAPI.RbacPermission> permissions) throws Exception {
        // Any non-empty list fails: a body with one permission throws a plain Exception, and since
        // it is not a PermissionException the caller gets a 500 rather than a 403.
        if (permissions.size() != 0) {
            throw new Exception("Users are not allowed to create/update permissions");
        }
    }

}

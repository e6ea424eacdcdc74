/*
 * Serves REST endpoints that create, list, read, update and delete account groups and that add or
 * remove user memberships. Each endpoint receives its managers and RbacEndPointsMapper through
 * @Context injection. Every endpoint runs the same frame: take a start time, check arguments and
 * the RBAC admin permission through validatePermission, call the group manager, convert between
 * RestAPI DTOs and model objects with the mapper, then build a Response. Success records
 * response-time and call-count metrics. A PermissionException becomes 403 and any other exception
 * becomes 500, both counting one error, and telemetry with the elapsed time is sent in finally on
 * every outcome.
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
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ObjectVersionException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;
import com.fenvetra.ee.controller.api.services.model.IGroupManager;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IUserManagerInternal;
import com.fenvetra.ee.controller.servlet.TrackingServiceHelper;
import com.fenvetra.ee.controller.servlet.api.mappers.RbacEndPointsMapper;
import com.sun.jersey.api.client.ClientResponse;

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

public class GroupsResource extends Resource
{
    private static Logger logger = Logger.getLogger(GroupsResource.class.getName());
    /**
     * Per-operation average response time paths: create uses CREATE, the three reads use READ,
     * update and add-user use UPDATE, and delete and remove-user use DELETE. Each successful call
     * also feeds the group-wide paths below.
     */
    private static final String RBAC_REST_API_READ_ART_METRIC_PATH = "RBAC|REST API|READ|Average Response Time";
    private static final String RBAC_REST_API_UPDATE_ART_METRIC_PATH = "RBAC|REST API|UPDATE|Average Response Time";
    private static final String RBAC_REST_API_CREATE_ART_METRIC_PATH = "RBAC|REST API|CREATE|Average Response Time";
    private static final String RBAC_REST_API_DELETE_ART_METRIC_PATH = "RBAC|REST API|DELETE|Average Response Time";

    /**
     * Group-wide metrics shared by all seven endpoints. Response time and call count are reported
     * only after a success, while the error count goes up once in each catch branch, so a failed
     * call adds no time sample.
     */
    private static final String RBAC_REST_API_GROUP_ART_METRIC_PATH = "RBAC|REST API|GROUP|Average Response Time";
    private static final String RBAC_REST_API_GROUP_CPM_METRIC_PATH = "RBAC|REST API|GROUP|Calls per Minute";
    private static final String RBAC_REST_API_GROUP_EPM_METRIC_PATH = "RBAC|REST API|GROUP|Errors per Minute";

    /**
     * No-argument constructor for container-created instances; unlike the test constructor, it
     * does not set permissionsManager itself.
     */
    public GroupsResource() throws ServerException
    {
    }

    /**
     * Test constructor that places the given permissions manager in the field inherited from
     * Resource.
     */
    @VisibleForTesting
    GroupsResource(IPermissionsManagerInternal permissionsManager)
    {
        this.permissionsManager = permissionsManager;
    }

    /**
     * Create a group
     * @param dto   Group to create
     */
    @POST
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    @Consumes({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response createGroup(RestAPI.RbacGroup dto, @Context IGroupManager groupManager,  @Context UriInfo uri, @Context SecurityContext cxt, @Context RbacEndPointsMapper mapper, @Context Request req)
    {
        // The start time is taken before validation, so both the metric and the telemetry in
        // finally include the argument and permission checks.
        long startTime = System.currentTimeMillis();

        Response response;
        try
        {
            // Validation runs before the mapper converts the body. Argument failures throw
            // IllegalArgumentException and return 500, while a missing admin permission returns
            // 403. Because the argument checks come first, an unauthorized caller with a bad body
            // sees 500, not 403.
            validateCreationDto(dto);
            // The body is converted to a model Group and created. The group returned by the
            // manager, not the request body, is converted back for the response, so whatever the
            // manager filled in reaches the client.
            Group createdGroup = groupManager.createGroup(mapper.convert(dto));

            response = Response.ok(mapper.convert(createdGroup)).build();

            long endTime = System.currentTimeMillis();
            // The same elapsed value feeds both the CREATE and the group-wide averages, and the
            // count metric adds one call per success.
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_CREATE_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_GROUP_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_CPM_METRIC_PATH, 1);
        }
        catch (PermissionException e)
        {
            // This catch must come before the generic one; otherwise permission failures would
            // fall into the 500 branch.
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN).type("text/plain").entity(e.getMessage()).build();
        }
        catch (Exception e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            // Every other failure becomes 500 with the exception message as plain text. This
            // includes IllegalArgumentException from Preconditions, lookup errors and
            // NullPointerException from null body fields.
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(e.getMessage()).build();
        }
        finally
        {
            // This runs after whichever branch built the response, so the telemetry duration
            // includes error handling and is sent even when validation fails.
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.CREATE_GROUP, System.currentTimeMillis() - startTime);
        }

        return response;
    }

    /**
     * Use this function to get all the groups in the system
     */
    @GET
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getAllGroups (@Context RbacEndPointsMapper mapper, @Context IGroupManager groupManager)
    {
        long startTime = System.currentTimeMillis();

        Response response;
        try
        {
            // Permission is the only check here, since listing takes no input.
            validatePermission();

            // Summaries of all groups are converted together into one RbacGroups wrapper rather
            // than one group at a time.
            Group[] groups = groupManager.getAllGroupSummaries();

            RestAPI.RbacGroups groupDtos = mapper.convert(groups);

            response = Response.ok().entity(groupDtos).build();

            long endTime = System.currentTimeMillis();
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_READ_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_GROUP_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_CPM_METRIC_PATH, 1);
        }
        catch (PermissionException e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN).type("text/plain").entity(e.getMessage()).build();
        }
        catch (Exception e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(e.getMessage()).build();
        }
        finally
        {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.GET_ALL_GROUPS, System.currentTimeMillis() - startTime);
        }

        return response;
    }

    /**
     * Get Group by Id
     * @param id    Id of the Group
     */
    @GET
    @Path("{id}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response get(@PathParam("id") Long id, @Context UriInfo uri, @Context SecurityContext ctx, @Context RbacEndPointsMapper mapper, @Context IAccountRoleManager roleManager, @Context IGroupManager groupManager)
    {
        long startTime = System.currentTimeMillis();

        Response response;
        try
        {
            // Permission is checked before the id. An unauthorized caller asking for id 0
            // therefore gets 403 here, while delete checks the id first and answers 500 to the
            // same request.
            validatePermission();

            // Rejects a missing id and id 0; a negative id passes through to the manager. A failed
            // check becomes a 500 response.
            Preconditions.checkArgument(id != null && id != 0, "Need a valid 'id' to get role");

            // If getGroupById yields null, the helper dereferences it, and the resulting
            // NullPointerException produces a 500.
            Group group = groupManager.getGroupById(id);
            RestAPI.RbacGroup restGroup = constructGroupWithSummaryRoles(group, roleManager, mapper);

            response = Response.ok().entity(restGroup).build();

            long endTime = System.currentTimeMillis();
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_READ_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_GROUP_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_CPM_METRIC_PATH, 1);
        }
        catch (PermissionException e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN).type("text/plain").entity(e.getMessage()).build();
        }
        catch (Exception e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(e.getMessage()).build();
        }
        finally
        {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.GET_GROUP_BY_ID, System.currentTimeMillis() - startTime);
        }

        return response;
    }

    /**
     * Get Group by unique name
     * @param name  Unique name of group
     */
    @GET
    @Path("name/{name}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response get(@PathParam("name") String name, @Context UriInfo uri, @Context SecurityContext ctx, @Context RbacEndPointsMapper mapper, @Context IAccountRoleManager roleManager, @Context IGroupManager groupManager)
    {
        long startTime = System.currentTimeMillis();

        Response response;
        try
        {
            // Only null is rejected, so an empty name still reaches the manager. Unlike get-by-id,
            // this argument check comes before the permission check.
            Preconditions.checkArgument(name != null, "Need a valid 'name' to get group");

            validatePermission();

            // The lookup is limited to the INTERNAL provider type, which matches the create and
            // update rules that accept only internal groups.
            Group group = groupManager.getGroupByProviderUniqueName(name, SecurityProviderType.INTERNAL);
            RestAPI.RbacGroup restGroup = constructGroupWithSummaryRoles(group, roleManager, mapper);

            response = Response.ok().entity(restGroup).build();

            long endTime = System.currentTimeMillis();
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_READ_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_GROUP_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_CPM_METRIC_PATH, 1);
        }
        catch (PermissionException e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN).type("text/plain").entity(e.getMessage()).build();
        }
        catch (Exception e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(e.getMessage()).build();
        }
        finally
        {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.GET_GROUP_BY_NAME, System.currentTimeMillis() - startTime);
        }

        return response;
    }

    /**
     * Update group information
     * @param dto   Group with the new values
     * @param id    Id of the Group
     */
    @PUT
    @Path("{id}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    @Consumes({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response updateGroup(RestAPI.RbacGroup dto, @PathParam("id") Long id, @Context UriInfo uri, @Context SecurityContext cxt, @Context RbacEndPointsMapper mapper, @Context IGroupManager groupManager, @Context IAccountRoleManager roleManager, @Context Request req)
    {
        long startTime = System.currentTimeMillis();

        Response response;
        try
        {
            // The body id must equal the path id. A mismatch throws IllegalArgumentException and
            // yields 500 before any permission check runs.
            Preconditions.checkArgument(dto.getId() == id, "id is not match");

            // These checks run before the stored group is read: body id nonzero, name not empty,
            // provider INTERNAL, and then admin permission.
            validateUpdateDto(dto);

            Group originalGroup = groupManager.getGroupById(dto.getId());

            // A missing group throws ObjectNotFoundException. No dedicated catch handles it, so it
            // returns 500 with this message.
            if (originalGroup == null)
                throw new ObjectNotFoundException("Group [id=" + dto.getId() + "] does not exist.");

            Group updateGroup = mapper.convert(dto);
            // update properties not updatable by REST API to those of current group
            long[] roleIds = originalGroup.getAccountRoleIds();
            // Role assignments are taken from the stored group. Any role ids the converted body
            // carries are replaced, so this endpoint never changes a group's roles.
            updateGroup.setAccountRoleIds(roleIds);
            // The version is copied from the group just read. If updateGroup throws
            // ObjectVersionException, the response is 500 with a fixed text.
            updateGroup.setVersion(originalGroup.getVersion());
            Group resultGroup = groupManager.updateGroup(updateGroup);

            // The response is built from the group the manager returned, with role summaries
            // resolved the same way as in the reads.
            RestAPI.RbacGroup restGroup = constructGroupWithSummaryRoles(resultGroup, roleManager, mapper);

            response = Response.ok().entity(restGroup).build();

            long endTime = System.currentTimeMillis();
            // Update timing goes to the UPDATE path, which addUserToGroup shares.
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_UPDATE_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_GROUP_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_CPM_METRIC_PATH, 1);
        }
        catch (ObjectVersionException e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            // This catch sits before the generic one, so version conflicts get this fixed message
            // instead of the exception's own text; the status is still 500.
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity("Group is updated by another thread").build();
        }
        catch (PermissionException e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN).type("text/plain").entity(e.getMessage()).build();
        }
        catch (Exception e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(e.getMessage()).build();
        }
        finally
        {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.UPDATE_GROUP, System.currentTimeMillis() - startTime);
        }

        return response;
    }


    /**
     * Delete a group
     * @param id    Id of the Group
     */
    @DELETE
    @Path("{id}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response delete(@PathParam("id") Long id, @Context UriInfo uri, @Context SecurityContext ctx, @Context IGroupManager groupManager)
    {
        long startTime = System.currentTimeMillis();

        Response response;
        try
        {
            // The id is checked before permission, so a bad id gives 500 even for callers who lack
            // the permission.
            Preconditions.checkArgument(id != null && id != 0, "Need a valid 'id' to delete group");

            validatePermission();

            // Success means the call returned without an exception, and the answer is then 200
            // with no body.
            groupManager.deleteGroup(id);

            response = Response.ok().build();

            long endTime = System.currentTimeMillis();
            // Delete timing goes to the DELETE path, which removeUserFromGroup shares.
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_DELETE_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_GROUP_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_CPM_METRIC_PATH, 1);
        }
        catch (PermissionException e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN).type("text/plain").entity(e.getMessage()).build();
        }
        catch (Exception e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(e.getMessage()).build();
        }
        finally
        {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.DELETE_GROUP, System.currentTimeMillis() - startTime);
        }

        return response;
    }

    /**
     * Adds user to the specified group membership
     * @param groupId Id of the Group to add user to
     * @param userId Id of the user to add
     */
    @PUT
    @Path("{groupId}/users/{userId}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    @Consumes({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response addUserToGroup (@PathParam("groupId") Long groupId, @PathParam("userId") Long userId, @Context UriInfo uri, @Context SecurityContext cxt, @Context RbacEndPointsMapper mapper, @Context IUserManagerInternal userManager, @Context IGroupManager groupManager, @Context IAccountRoleManager roleManager, @Context Request req)
    {
        long startTime = System.currentTimeMillis();

        Response response;
        try
        {
            // Both ids must be non-null and nonzero. groupId is checked first, so when both are
            // bad the 500 message names 'groupId'.
            Preconditions.checkArgument(groupId != null && groupId != 0, "Need a valid 'groupId'");
            Preconditions.checkArgument(userId != null && userId != 0, "Need a valid 'userId'");

            // Permission is checked only after both ids pass, so a bad id returns 500 even for an
            // unauthorized caller.
            validatePermission();

            // The user is loaded as a full User because the manager takes the user object, not its
            // id. Errors from this lookup or from the membership call end in the generic catch as
            // 500.
            User user = userManager.getUserById(userId);

            groupManager.addUserMembership(groupId, user);

            response = Response.ok().build();

            long endTime = System.currentTimeMillis();
            // Adding a member is timed as an UPDATE.
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_UPDATE_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_GROUP_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_CPM_METRIC_PATH, 1);
        }
        catch (PermissionException e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN).type("text/plain").entity(e.getMessage()).build();
        }
        catch (Exception e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(e.getMessage()).build();
        }
        finally
        {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.ADD_USER_TO_GROUP, System.currentTimeMillis() - startTime);
        }

        return response;
    }

    /**
     * Removes user from the specified group membership
     * @param groupId Id of the Group to delete user from
     * @param userId Id of the user to delete
     */
    @DELETE
    @Path("{groupId}/users/{userId}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response removeUserFromGroup (@PathParam("groupId") Long groupId, @PathParam("userId") Long userId, @Context UriInfo uri, @Context SecurityContext ctx, @Context IUserManagerInternal userManager, @Context IGroupManager groupManager)
    {
        long startTime = System.currentTimeMillis();

        Response response;
        try
        {
            // These are the same id checks, in the same order, as in addUserToGroup.
            Preconditions.checkArgument(groupId != null && groupId != 0, "Need a valid 'groupId'");
            Preconditions.checkArgument(userId != null && userId != 0, "Need a valid 'userId'");

            validatePermission();

            // As when adding, the full User is fetched and passed to the group manager.
            User user = userManager.getUserById(userId);

            groupManager.removeUserMembership(groupId, user);

            response = Response.ok().build();

            long endTime = System.currentTimeMillis();
            // Removing a member is timed as a DELETE, even though the group itself is kept.
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_DELETE_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_GROUP_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_CPM_METRIC_PATH, 1);
        }
        catch (PermissionException e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN).type("text/plain").entity(e.getMessage()).build();
        }
        catch (Exception e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_GROUP_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR).type("text/plain").entity(e.getMessage()).build();
        }
        finally
        {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.REMOVE_USER_FROM_GROUP, System.currentTimeMillis() - startTime);
        }

        return response;
    }

    //=================================================================================================
    // PRIVATE METHODS
    //=================================================================================================
    private RestAPI.RbacGroup constructGroupWithSummaryRoles(Group group, IAccountRoleManager roleManager, RbacEndPointsMapper mapper) throws ServerException
    {
        // This stays null when the group has no role ids, and the mapper then receives null rather
        // than an empty array. An empty id array yields an empty role array instead.
        AccountRole[] accountRoles = null;

        // A null group throws NullPointerException here, which the calling endpoint turns into
        // 500.
        long[] accountRoleIds = group.getAccountRoleIds();
        if (accountRoleIds != null)
        {
            accountRoles = new AccountRole[accountRoleIds.length];
            // Makes one summary lookup per role id, in id order. For example, ids {4, 9, 2} make
            // three roleManager calls and fill positions 0, 1 and 2 to match. Any failed lookup
            // throws and aborts the whole response.
            for (int i = 0; i < accountRoleIds.length; i++)
            {
                accountRoles[i] = roleManager.getAccountRoleSummaryById(accountRoleIds[i]);
            }
        }

        // The mapper combines the group with the parallel role array to build the REST DTO.
        RestAPI.RbacGroup restGroup = mapper.convert(group, accountRoles);
        return restGroup;
    }

    /**
     * Every endpoint that requires admin rights goes through this method; create and update reach
     * it through their DTO validators.
     */
    private void validatePermission() throws PermissionException
    {
        try
        {
            // Requires the ADMINISTER_RBAC action on the account entity, using checkPermission
            // inherited from Resource.
            checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, true);
        }
        catch (Exception e)
        {
            // Any exception from the check, not only a denial, is replaced by a
            // PermissionException with this fixed text. Callers then answer 403, and the original
            // cause and message are dropped.
            throw new PermissionException("Current user does not have account admin permission");
        }
    }


    /**
     * Returns true whenever it returns. Every failure is an exception, and the caller ignores the
     * value.
     */
    private boolean validateCreationDto(RestAPI.RbacGroup group) throws Exception
    {
        // A new group must arrive with id 0, so the client cannot choose the id.
        Preconditions.checkArgument(group.getId() == 0, "'id' field of role should not be provided upon creation");
        // Rejects only an empty name. A null name makes equals throw NullPointerException, which
        // still ends as 500.
        Preconditions.checkArgument(!group.getName().equals(""), "'name' field of role should not be null");
        // Compares against the enum constant's string form, so the body must carry exactly that
        // text. A null provider type throws NullPointerException.
        Preconditions.checkArgument(group.getSecurityProviderType().equals(SecurityProviderType.INTERNAL.toString()), "'security_provider_type' need to be internal");

        // Permission is checked last, so argument errors take precedence over 403.
        validatePermission();

        return true;
    }

    private boolean validateUpdateDto(RestAPI.RbacGroup group) throws Exception
    {
        // For an update the id must be nonzero; updateGroup has already matched it against the
        // path id.
        Preconditions.checkArgument(group.getId() != 0, "'id' not specified");
        Preconditions.checkArgument(!group.getName().equals(""), "'name' field of role should not be null");
        // This is the same internal-provider rule as for creation, so a body naming another
        // provider is rejected before the stored group is read.
        Preconditions.checkArgument(group.getSecurityProviderType().equals(SecurityProviderType.INTERNAL.toString()), "'security_provider_type' need to be internal");

        // As in creation, permission comes after the argument checks, so a malformed body answers
        // 500 before any 403.
        validatePermission();

        return true;
    }
}

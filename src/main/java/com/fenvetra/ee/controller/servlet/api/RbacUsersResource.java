/*
 * Exposes REST endpoints to create, read, update, delete and list users whose security provider is
 * internal, gated by an account-level RBAC administer permission. Each handler starts a timer,
 * validates its input, checks permission, and delegates to the injected user manager.
 * RbacEndPointsMapper converts between REST user DTOs and domain User objects in both directions.
 * Outcomes become a 200 with the converted body, a 403 for PermissionException, or a text/plain
 * 500 for anything else. Every outcome sends a telemetry event from a finally block, and metrics
 * are reported for successes and failures.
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

public class RbacUsersResource extends Resource
{
    private static final Logger logger = Logger.getLogger(RbacUsersResource.class.getName());
    /**
     * These are pipe-separated metric paths. A successful call reports its operation's response
     * time (READ, UPDATE, CREATE or DELETE), the shared USER response time, and a USER call count
     * of 1. Each caught failure reports only a USER error count of 1.
     */
    private static final String RBAC_REST_API_READ_ART_METRIC_PATH = "RBAC|REST API|READ|Average Response Time";
    private static final String RBAC_REST_API_UPDATE_ART_METRIC_PATH = "RBAC|REST API|UPDATE|Average Response Time";
    private static final String RBAC_REST_API_CREATE_ART_METRIC_PATH = "RBAC|REST API|CREATE|Average Response Time";
    private static final String RBAC_REST_API_DELETE_ART_METRIC_PATH = "RBAC|REST API|DELETE|Average Response Time";
    private static final String RBAC_REST_API_USER_ART_METRIC_PATH = "RBAC|REST API|USER|Average Response Time";
    private static final String RBAC_REST_API_USER_CPM_METRIC_PATH = "RBAC|REST API|USER|Calls per Minute";
    private static final String RBAC_REST_API_USER_EPM_METRIC_PATH = "RBAC|REST API|USER|Errors per Minute";


    public RbacUsersResource() throws ServerException
    {
        super();
    }

    /**
     * This constructor places a permissions manager directly into the field inherited from
     * Resource, so a test can run the permission checks against a manager it supplies.
     */
    @VisibleForTesting
    RbacUsersResource(IPermissionsManagerInternal permissionsManager)
    {
        this.permissionsManager = permissionsManager;
    }


    /**
     * Creates an internal user from the request body and answers with the stored user as converted
     * back by the mapper, which can include fields the manager filled in.
     */
    @POST
    @Produces({"application/vnd.appd.cntrl+json;v=1",
            "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    @Consumes({"application/vnd.appd.cntrl+json;v=1",
            "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response createUser(RestAPI.RbacUser dto,
                               @javax.ws.rs.core.Context IUserManagerInternal userManager, @javax.ws.rs.core.Context
                               UriInfo uri, @javax.ws.rs.core.Context SecurityContext cxt,
                               @javax.ws.rs.core.Context RbacEndPointsMapper mapper,
                               @Context Request req)
    {

        // The timer starts before validation, so the reported durations include validation and the
        // permission check.
        long startTime = System.currentTimeMillis();
        Response response;
        try
        {
            // The body is validated before the permission check runs, so a malformed body from a
            // caller without permission still gets the 500 validation message rather than a 403.
            validateCreationDto(dto);
            User createdUser = userManager.createUser(mapper.convert(dto));
            response = Response.ok(mapper.convert(createdUser)).build();
            long endTime = System.currentTimeMillis();
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_CREATE_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_USER_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_CPM_METRIC_PATH, 1);
        } catch (PermissionException perEx)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN)
                    .type(MediaType.TEXT_PLAIN)
                    .entity(perEx.getMessage())
                    .build();

        } catch (Exception e)
        {
            // An IllegalArgumentException thrown by any Preconditions check lands here, so bad
            // input is answered with 500 and the check's message rather than a 4xx status.
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_EPM_METRIC_PATH, 1);
            //get here if creation unexpected failed,  return error message,"text/plain";
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type(MediaType.TEXT_PLAIN)
                    .entity(e.getMessage())
                    .build();
        }
        finally {
            // The telemetry event is sent on success and on every failure. Its duration is
            // measured again here, so it also covers building the error response.
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.CREATE_USER, System.currentTimeMillis() - startTime);
        }
        return response;
    }

    /**
     * Looks up one user by numeric id and returns it with summary roles and groups attached.
     */
    @GET
    @Path("{id}")
    @Produces({"application/vnd.appd.cntrl+json;v=1",
            "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response get(@PathParam("id") Long id,
                        @javax.ws.rs.core.Context UriInfo uri,
                        @javax.ws.rs.core.Context SecurityContext ctx,
                        @javax.ws.rs.core.Context RbacEndPointsMapper mapper,
                        @javax.ws.rs.core.Context IUserManagerInternal userManager,
                        @javax.ws.rs.core.Context IAccountRoleManager roleManager)
    {
        long startTime = System.currentTimeMillis();
        Response response;
        try
        {
            // A missing id or an id of 0 fails here, before the permission check. The result is a
            // 500 carrying this message.
            Preconditions.checkArgument(id != null && id != 0, "Need a valid 'id' to get user");
            //validate permission before the operation
            validatePermission();

            User user = userManager.getUserById(id);
            // Roles and groups are resolved in extra manager calls, so this response has more
            // content than the plain conversion used by createUser.
            RestAPI.RbacUser restUser = constructUserWithSummaryRolesAndGroups(user, userManager, roleManager, mapper);
            response = Response.ok().entity(restUser).build();
            long endTime = System.currentTimeMillis();
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_READ_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_USER_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_CPM_METRIC_PATH, 1);
        } catch (PermissionException perEx)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN)
                    .type(MediaType.TEXT_PLAIN)
                    .entity(perEx.getMessage())
                    .build();

        } catch (Exception e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_EPM_METRIC_PATH, 1);
            //get here if lookup unexpected failed,  return error message,"text/plain";
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type(MediaType.TEXT_PLAIN)
                    .entity(e.getMessage())
                    .build();
        }
        finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.GET_USER_BY_ID, System.currentTimeMillis() - startTime);
        }
        return response;
    }

    /**
     * Looks up one user by name, restricted to the internal security provider.
     */
    @GET
    @Path("name/{name}")
    @Produces({"application/vnd.appd.cntrl+json;v=1",
            "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response get(@PathParam("name") String name,
                        @javax.ws.rs.core.Context UriInfo uri,
                        @javax.ws.rs.core.Context SecurityContext ctx,
                        @javax.ws.rs.core.Context RbacEndPointsMapper mapper,
                        @javax.ws.rs.core.Context IUserManagerInternal userManager,
                        @javax.ws.rs.core.Context IAccountRoleManager roleManager)
    {
        long startTime = System.currentTimeMillis();
        Response response;
        try
        {
            // Only null is rejected here. An empty name passes through to the lookup.
            Preconditions.checkArgument(name != null, "Need a valid 'name' to get user");
            //validate permission before the operation
            validatePermission();

            // The lookup is restricted to INTERNAL, so a user with the same name under another
            // provider is not returned.
            User user = userManager.getUserByName(name, SecurityProviderType.INTERNAL);
            RestAPI.RbacUser restUser = constructUserWithSummaryRolesAndGroups(user, userManager, roleManager, mapper);
            response = Response.ok().entity(restUser).build();
            long endTime = System.currentTimeMillis();
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_READ_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_USER_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_CPM_METRIC_PATH, 1);
        } catch (PermissionException perEx)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN)
                    .type(MediaType.TEXT_PLAIN)
                    .entity(perEx.getMessage())
                    .build();

        } catch (Exception e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_EPM_METRIC_PATH, 1);
            //get here if lookup unexpected failed,  return error message,"text/plain";
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type(MediaType.TEXT_PLAIN)
                    .entity(e.getMessage())
                    .build();
        }
        finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.GET_USER_BY_NAME, System.currentTimeMillis() - startTime);
        }
        return response;
    }

    /**
     * Replaces an existing user's editable fields. The stored role ids and version are kept; the
     * request cannot set them.
     */
    @PUT
    @Path("{id}")
    @Produces({"application/vnd.appd.cntrl+json;v=1",
            "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    @Consumes({"application/vnd.appd.cntrl+json;v=1",
            "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response updateUser(RestAPI.RbacUser dto,
                               @PathParam("id") Long id,
                               @javax.ws.rs.core.Context UriInfo uri,
                               @javax.ws.rs.core.Context SecurityContext cxt,
                               @javax.ws.rs.core.Context RbacEndPointsMapper mapper,
                               @javax.ws.rs.core.Context IUserManagerInternal userManager,
                               @Context Request req)
    {

        long startTime = System.currentTimeMillis();
        Response response;
        try
        {
            // The body id must equal the path id. For example, path 5 with body id 6 fails here
            // with a 500. A missing path id throws while being unboxed and also ends in the
            // generic 500 branch.
            Preconditions.checkArgument(dto.getId() == id.longValue(), "id is not match");
            // On top of the shared checks, an update needs a non-zero id and an empty password. It
            // also passes through the permission check.
            validateUpdateDto(dto);
            User originalUser = userManager.getUserById(dto.getId());
            // The ObjectNotFoundException raised here has no dedicated catch, so it falls into the
            // generic branch and becomes a 500 carrying this message.
            if (originalUser == null)
                throw new ObjectNotFoundException("User [id=" + dto.getId() + "] does not exist");
            User updateUser = mapper.convert(dto);
            // The role ids come from the stored user, whatever the DTO carried. The shared
            // validation has also already rejected any roles in the body.
            long[] roleIds = originalUser.getAccountRoleIds();
            //prevent from updating user's roles
            updateUser.setAccountRoleIds(roleIds);
            // The version is taken from the fresh read. An ObjectVersionException can therefore
            // only come from another write that lands between this read and updateUser.
            updateUser.setVersion(originalUser.getVersion());

            User resultUser = userManager.updateUser(updateUser);
            response = Response.ok().entity(mapper.convert(resultUser)).build();
            long endTime = System.currentTimeMillis();
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_UPDATE_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_USER_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_CPM_METRIC_PATH, 1);
        } catch (ObjectVersionException e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_EPM_METRIC_PATH, 1);
            //get here if detected concurrent update
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type(MediaType.TEXT_PLAIN)
                    .entity("User is updated by another thread")
                    .build();
        } catch (PermissionException perEx)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN)
                    .type(MediaType.TEXT_PLAIN)
                    .entity(perEx.getMessage())
                    .build();

        } catch (Exception e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_EPM_METRIC_PATH, 1);
            //get here if update unexpected failed,  return error message,"text/plain";
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type(MediaType.TEXT_PLAIN)
                    .entity(e.getMessage())
                    .build();
        }
        finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.UPDATE_USER, System.currentTimeMillis() - startTime);
        }
        return response;
    }

    /**
     * Deletes a user by id and answers 200 with no body.
     */
    @DELETE
    @Path("{id}")
    @Produces({"application/vnd.appd.cntrl+json;v=1",
            "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response delete(@PathParam("id") Long id,
                           @javax.ws.rs.core.Context UriInfo uri,
                           @javax.ws.rs.core.Context SecurityContext ctx,

                           @javax.ws.rs.core.Context IUserManagerInternal userManager)
    {
        long startTime = System.currentTimeMillis();
        Response response;
        try
        {
            // A null or zero id is rejected before the permission check and becomes a 500 with
            // this message.
            Preconditions.checkArgument(id != null && id != 0, "Need a valid 'id' to delete user");
            //validate permission before the operation
            validatePermission();
            userManager.deleteUser(id);
            long endTime = System.currentTimeMillis();
            // The end time is taken before the response is built, so the reported metric excludes
            // that step, while the telemetry in finally includes it.
            response = Response.ok().build();
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_DELETE_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_USER_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_CPM_METRIC_PATH, 1);
        } catch (PermissionException perEx)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN)
                    .type(MediaType.TEXT_PLAIN)
                    .entity(perEx.getMessage())
                    .build();

        } catch (Exception e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_EPM_METRIC_PATH, 1);
            //get here if deletion unexpected failed,  return error message,"text/plain";
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type(MediaType.TEXT_PLAIN)
                    .entity(e.getMessage())
                    .build();
        }
        finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.DELETE_USER, System.currentTimeMillis() - startTime);
        }
        return response;
    }

    /**
     * Returns every user the manager reports, converted as one collection DTO. No input check is
     * needed, only the permission check.
     */
    @GET
    @Produces({"application/vnd.appd.cntrl+json;v=1",
            "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getAllUsers(@javax.ws.rs.core.Context RbacEndPointsMapper mapper,
                                @javax.ws.rs.core.Context IUserManagerInternal userManager)
    {
        long startTime = System.currentTimeMillis();
        Response response;
        try
        {
            //validate permission before the operation
            validatePermission();
            User[] users = userManager.getAllUsers();
            RestAPI.RbacUsers userDtos = mapper.convert(users);
            response = Response.ok().entity(userDtos).build();
            long endTime = System.currentTimeMillis();
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_READ_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportAverageMetric(RBAC_REST_API_USER_ART_METRIC_PATH, endTime - startTime);
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_CPM_METRIC_PATH, 1);
        } catch (PermissionException perEx)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_EPM_METRIC_PATH, 1);
            response = Response.status(ClientResponse.Status.FORBIDDEN)
                    .type(MediaType.TEXT_PLAIN)
                    .entity(perEx.getMessage())
                    .build();

        } catch (Exception e)
        {
            AgentReportingHelper.reportCountMetric(RBAC_REST_API_USER_EPM_METRIC_PATH, 1);
            //get here if lookup unexpected failed,  return error message,"text/plain";
            response = Response.status(ClientResponse.Status.INTERNAL_SERVER_ERROR)
                    .type(MediaType.TEXT_PLAIN)
                    .entity(e.getMessage())
                    .build();
        }
        finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.GET_ALL_USERS, System.currentTimeMillis() - startTime);
        }
        return response;
    }

    /**
     * Builds the detailed DTO by fetching the user's groups and, for each account role id, the
     * role summary. It then hands all three to the mapper. If the user passed in is null, the
     * first dereference throws and the caller's generic branch answers 500.
     */
    private RestAPI.RbacUser constructUserWithSummaryRolesAndGroups(User user,
                                                                    IUserManagerInternal userManager,
                                                                    IAccountRoleManager roleManager,
                                                                    RbacEndPointsMapper mapper)
            throws ServerException
    {
        Group[] groups = userManager.getGroupsForUser(user.getId());
        // The summary array has the same length and order as the role ids. For ids [3, 7], slot 0
        // holds the summary for 3 and slot 1 the summary for 7. No role ids gives an empty array
        // and no summary lookups.
        AccountRole[] summaryRoles = new AccountRole[user.getAccountRoleIds().length];
        for (int i = 0; i < summaryRoles.length; i++)
            summaryRoles[i] = roleManager.getAccountRoleSummaryById(user.getAccountRoleIds()[i]);
        RestAPI.RbacUser restUser = mapper.convert(user, summaryRoles, groups);
        return restUser;
    }

    /**
     * Always returns true when it returns. Any failed rule throws instead, so the return value
     * carries no information.
     */
    private boolean validateUpdateDto(RestAPI.RbacUser user) throws Exception
    {
        validate(user);
        Preconditions.checkArgument(user.getId() != 0l, "'id' invalid");
        // An update must leave the password empty. A non-empty password throws and the update is
        // refused with a 500.
        Preconditions.checkArgument(user.getPassword().equals(""), "'password' should not specify ");
        return true;
    }

    private boolean validateCreationDto(RestAPI.RbacUser dto) throws Exception
    {
        validate(dto);
        // Creation is the reverse of update: the password must be non-empty and the id must be 0.
        Preconditions.checkArgument(!dto.getPassword().equals(""), "'password' not specified ");
        Preconditions.checkArgument(dto.getId() == 0l, "'id' field should not be provided upon creation");
        return true;
    }

    /**
     * Holds the rules shared by create and update. Name and display name must be non-empty, the
     * provider must be internal, and the body must carry no groups or roles. The permission check
     * runs last, only after every field rule has passed. The group and role messages mention
     * creation but also apply to updates.
     */
    private boolean validate(RestAPI.RbacUser user) throws Exception
    {
        Preconditions.checkArgument(!user.getName().equals(""), "'name' not specified ");
        Preconditions.checkArgument(!user.getDisplayName().equals(""), "'displayName' not specified ");
        // The DTO holds the provider as a string, so it is compared with the text form of
        // INTERNAL. Any other provider value fails.
        Preconditions.checkArgument(user.getSecurityProviderType().equals(SecurityProviderType.INTERNAL.toString()), "'security_provider_type' need to be internal ");
        Preconditions.checkArgument(user.getGroupsCount() == 0, "'groups' can not be added upon creation");
        Preconditions.checkArgument(user.getRolesCount() == 0, "'roles' can not be added upon creation");
        //validate permission before the operation
        validatePermission();
        return true;

    }

    /**
     * Wraps the inherited checkPermission on the account entity for ADMINISTER_RBAC. Any exception
     * it throws, not only a denial, is replaced with a PermissionException carrying a fixed
     * message. Callers therefore answer 403 and the underlying message is dropped.
     */
    private void validatePermission() throws PermissionException
    {
        try
        {
            checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, true);
        } catch (Exception e)
        {
            throw new PermissionException("Current user does not have account admin permission");
        }
    }
}

/*
 * Removes backends whose resolution info has a given exit point type, through two DELETE endpoints
 * under /backends. One endpoint covers every visible application. The other covers one application
 * and only its backends that are not in the unresolved list. Each public method first runs the
 * inherited system-or-permission-owner check for DISSOCIATE_BACKEND, then calls a protected
 * *Internal method. Both internal methods load the full backend info for each candidate entity,
 * compare its exit point type, and delete the matches through BackendService. A test-only
 * constructor sets the inherited permissions manager directly.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;
import com.sun.jersey.spi.resource.Singleton;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.interceptor.Interceptors;
import javax.ws.rs.DELETE;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * Provides backend related functionality
 */
@Path("/backends")
@Interceptors(GuiceInterceptor.class)
@ManagedBean
@Singleton
public class BackendResource extends APermissionCheckResource
{


    private static final Logger logger = Logger.getLogger(BackendResource.class.getName());

    @EJB
    private IApplicationManager applicationManager;

    @EJB
    private IApplicationComponentManagerInternal applicationComponentManagerInternal;

    @Inject
    private BackendService backendService;


    /**
     * For unit-testing
     *
     * @param permissionsManager
     */
    @VisibleForTesting
    protected BackendResource(IPermissionsManagerInternal permissionsManager)
    {
        super();
        // This sets the inherited permissionsManager, so the permission checks in this class run
        // against the supplied manager.
        this.permissionsManager = permissionsManager;
    }

    public BackendResource()
    {
        super();
    }

    /**
     * Deletes the backends of the given exit point type in all visible applications.
     *
     * @param exitPointType the exit point type of the backend to disassociate
     * @return HTTP 200 on success
     * @throws ServerException
     */
    @DELETE
    public Response disassociateBackend(@QueryParam("exitPointType") TransactionExitPointType exitPointType) throws ServerException
    {
        // The check uses entity id 0L rather than a particular application, because the deletion
        // spans every visible application. It also runs before exitPointType is validated, so a
        // caller without permission is refused even when the type is missing.
        checkPermissionForEitherSystemOrPermissionOwner(EntityType.APPLICATION, 0L, PermissionAction.DISSOCIATE_BACKEND);
        return disassociateBackendInternal(exitPointType);
    }

    protected Response disassociateBackendInternal(TransactionExitPointType exitPointType) throws ServerException
    {
        if (exitPointType == null)
        {
            // A missing exitPointType query parameter arrives as null and is rejected with 404
            // before any application is read.
            throw new WebApplicationException(404);
        }
        Application[] applications = applicationManager.getAllVisibleApplications();
        // Backends are processed application by application. Each backend entity of each visible
        // application is checked once.
        for (Application application : applications)
        {
            long applicationId = application.getId();
            List<UnresolvedBackendCallInfoEntity> backendEntities = backendService.getAllBackendsByApplicationId(applicationId);

            for (UnresolvedBackendCallInfoEntity backendEntity : backendEntities)
            {
                // The entity carries only an id, so the full backend info is loaded to reach its
                // resolution info and exit point type.
                UnresolvedBackendCallInfo backend = applicationComponentManagerInternal.getUnresolvedBackendCallInfoInternal(backendEntity.getId());
                NodeResolutionInfo resolutionInfo = backend.getResolutionInfo();
                if (resolutionInfo.getExitPointType().equals(exitPointType))
                {
                    // The guard skips building the log string when FINE logging is off.
                    if (logger.isLoggable(Level.FINE))
                    {
                        logger.log(Level.FINE, "Deleting backend: " + backend.getDisplayName());
                    }
                    // Deletion is by entity id and happens only for matching types, so backends of
                    // other exit point types are left in place.
                    backendService.deleteBackendCallInfos(backendEntity.getId());
                }
            }
        }
        // The response is 200 even when nothing matched or no application was visible.
        return Response.ok().build();
    }

    /**
     * Deletes the resolved backends of the given exit point type in one application.
     *
     * @param exitPointType the exit point type of the backend to disassociate
     * @param applicationId the application whose backends are checked
     * @return HTTP 200 on success
     * @throws ServerException
     */
    @DELETE
    @Path("/resolved")
    public Response disassociateBackend(@QueryParam("exitPointType") TransactionExitPointType exitPointType,
                                        @QueryParam("applicationId") long applicationId) throws ServerException
    {
        // Unlike the all-applications variant, permission is checked against the requested
        // application. A missing applicationId binds as 0 because the parameter is a primitive
        // long.
        checkPermissionForEitherSystemOrPermissionOwner(EntityType.APPLICATION, applicationId, PermissionAction.DISSOCIATE_BACKEND);
        return disassociateBackendInternal(exitPointType, applicationId);
    }

    protected Response disassociateBackendInternal(TransactionExitPointType exitPointType,
                                        long applicationId) throws ServerException
    {
        if (exitPointType == null)
        {
            throw new WebApplicationException(404);
        }
        // Keep only the backends of the application that are not unresolved
        Set<UnresolvedBackendCallInfoEntity> backendEntities = new HashSet<UnresolvedBackendCallInfoEntity>(backendService.getAllBackendsByApplicationId(applicationId));
        List<UnresolvedBackendCallInfoEntity> unresolvedBackendCallInfoEntities = backendService.getAllUnresolvedBackendCallInfoEntities(applicationId);
        // removeAll matches entities with their equals and hashCode, which is why the list is
        // first copied into a HashSet. For example, five backends of which two are in the
        // unresolved list leave three to check.
        backendEntities.removeAll(unresolvedBackendCallInfoEntities);

        for (UnresolvedBackendCallInfoEntity backendEntity : backendEntities)
        {
            // The per-backend lookup, type comparison and deletion mirror the all-applications
            // loop, but run only over the set that remains after the subtraction.
            UnresolvedBackendCallInfo backend = applicationComponentManagerInternal.getUnresolvedBackendCallInfoInternal(backendEntity.getId());
            NodeResolutionInfo resolutionInfo = backend.getResolutionInfo();
            if (resolutionInfo.getExitPointType().equals(exitPointType))
            {
                if (logger.isLoggable(Level.FINE))
                {
                    logger.log(Level.FINE, "Deleting backend: " + backend.getDisplayName());
                }
                backendService.deleteBackendCallInfos(backendEntity.getId());
            }
        }
        // The response is 200 regardless of how many backends were deleted, including none.
        return Response.ok().build();
    }

}

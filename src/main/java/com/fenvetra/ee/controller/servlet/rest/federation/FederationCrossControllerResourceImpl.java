/*
 * Handles the HTTP endpoints that one controller calls on another for federation: resolving
 * backends, looking up entity statuses, reading tier and business-transaction health, and finding
 * a child snapshot GUID. Each POST endpoint passes the request body to an injected manager or to a
 * health supplier taken from the Guice injector. Failures are logged and turned by sendError into
 * an error status on the injected servlet response, while the method itself returns an empty set
 * or null. Three of the endpoints first check the federated app correlation flag and answer 403
 * when it is off.
 */
package com.fenvetra.ee.controller.servlet.rest.federation;

import com.appdynamics.apm.federation.api.FederatedBtAndTierHealthResult;
import com.appdynamics.apm.federation.api.FederatedBtAndTierHealthResultAccount;
import com.appdynamics.apm.federation.api.FederatedSelfBackendResolutionRequest;
import com.appdynamics.apm.federation.api.FederatedSelfBackendResolutionResponseData;
import com.appdynamics.apm.federation.api.FederatedTierHealthRequestData;
import com.appdynamics.apm.federation.api.FederatedTierHealthRequestDataAccount;
import com.appdynamics.apm.federation.api.FederationCrossControllerResource;
import com.appdynamics.apm.federation.api.FederationEntityStatus;
import com.appdynamics.apm.federation.api.FederationEntityStatusRequest;
import com.appdynamics.apm.federation.api.FederationSnapshotChildRsdGuid;
import com.appdynamics.apm.federation.api.IAsyncFederatedEntityHealthSupplierInternal;
import com.appdynamics.apm.federation.api.IFederationBackendManagerInternal;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.apm.federation.api.RemoteSegmentReferenceItemFetcher;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.sun.jersey.spi.resource.Singleton;

import java.io.IOException;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import javax.annotation.ManagedBean;
import javax.interceptor.Interceptors;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ManagedBean
@Singleton
@Interceptors(value = { GuiceInterceptor.class })
@Path("/federation/crosscontroller")
public class FederationCrossControllerResourceImpl implements FederationCrossControllerResource
{
    private static final Logger logger = LoggerFactory.getLogger(FederationCrossControllerResourceImpl.class);

    @Context
    private HttpServletResponse response;

    // Used only by the self backend resolution endpoint.
    @Inject
    private IFederationBackendManagerInternal federatedBackendManager;
    
    // Used only by the entity status endpoint.
    @Inject
    private IFederationEntityMetadataManagerInternal federationEntityMetadataManager;

    // Used only by the child snapshot GUID lookup.
    @Inject
    private RemoteSegmentReferenceItemFetcher remoteSegmentReferenceItemFetcher;
    
    @Override
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("/selfBackendResolution")
    public Set<FederatedSelfBackendResolutionResponseData> performFederatedSelfBackendResolution(FederatedSelfBackendResolutionRequest federatedSelfBackResolution) {
    	// This endpoint has no federation flag check, unlike the other POSTs. Every exception,
    	// runtime ones included, is caught, so the caller gets 403 for a PermissionException or
    	// 500 otherwise, and the body falls back to an empty set.
    	try {
			return federatedBackendManager.resolveFederatedBackEnd(federatedSelfBackResolution);
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			sendError(e);
		}
        return Collections.emptySet();
    }

    @Override
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/entityStatuses")
    public Set<FederationEntityStatus> getFederationEntityStatus(final FederationEntityStatusRequest entityStatusRequest) throws IOException {
        // The flag is checked before the request is read, so with federation off nothing is
        // resolved and the caller sees 403 with an empty set.
        if (!ControllerFlags.getInstance().isFederatedAppCorrelationEnabled()) {
            response.sendError(Response.Status.FORBIDDEN.getStatusCode(), "Federation is not enabled.");
            return Collections.emptySet();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Entity resolution request received: {}", entityStatusRequest);
        }
        try {
	        // The entity definitions are copied into a HashSet, so duplicate definitions collapse
	        // into one. A null request or null definition list raises an exception inside the try,
	        // which is reported as 500.
	        final Set<FederationEntityStatus> entityStatuses = federationEntityMetadataManager.getFederatedEntityStatuses(entityStatusRequest.getAccountKey(), entityStatusRequest.getFriendAccountKey(),
	                Sets.newHashSet(entityStatusRequest.getEntityDefinitions()));
	        if (logger.isDebugEnabled()) {
	            logger.debug("Entity statuses returned: {}", entityStatuses);
	        }
	        return entityStatuses;
    	} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			sendError(e);
		}
        return Collections.emptySet();
    }
    
    @Override
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/tierHealth")
    public FederatedBtAndTierHealthResult getTierHealth( FederatedTierHealthRequestData requestData)
        throws IOException
    {
        // federation feature flag check.
        if (!ControllerFlags.getInstance().isFederatedAppCorrelationEnabled()) {
            response.sendError(Response.Status.FORBIDDEN.getStatusCode(), "Federation is not enabled.");
            return null;
        }
        
        // A null body is answered with null and no error status, because no health can be computed
        // without it.
        if ( requestData == null ) {
            return null;
        }
        
        // The health supplier is looked up from the Guice injector on each call instead of being a
        // field injection like the managers above.
        IAsyncFederatedEntityHealthSupplierInternal healthSupplierInternal = GuiceEJBInjectorHolder.getInjector().getInstance( IAsyncFederatedEntityHealthSupplierInternal.class);
        
        FederatedBtAndTierHealthResult result = null;
        // Only ServerException is caught here. Any other exception leaves the method and is
        // handled by the JAX-RS layer, not by sendError. After a caught failure, result stays
        // null.
        try {
            result = healthSupplierInternal.getHealthForLocalTiers( requestData);
        } catch ( ServerException ex ) {
            logger.error( "Exception while getting tier health for federated calls", ex);
            sendError( ex);
        }
        
        return result;
    }
    
    @Override
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/tierHealthForAccountFlowMap")
    public FederatedBtAndTierHealthResultAccount getTierAndBtHealthForAccountFlowMap( final FederatedTierHealthRequestDataAccount requestData)
        throws IOException
    {
        // federation feature flag check.
        if (!ControllerFlags.getInstance().isFederatedAppCorrelationEnabled()) {
            response.sendError(Response.Status.FORBIDDEN.getStatusCode(), "Federation is not enabled.");
            return null;
        }
        
        if ( requestData == null ) {
            return null;
        }
        
        // The supplier is fetched the same way as in getTierHealth, but this call asks for
        // account-level flow-map health.
        IAsyncFederatedEntityHealthSupplierInternal healthSupplierInternal = GuiceEJBInjectorHolder.getInjector().getInstance( IAsyncFederatedEntityHealthSupplierInternal.class);
        
        FederatedBtAndTierHealthResultAccount result = null;
        // As in getTierHealth, only ServerException is turned into an error status, and result
        // stays null in that case.
        try {
            result = healthSupplierInternal.getTierAndBtHealthForAccountFlowMap( requestData);
        } catch ( ServerException ex ) {
            logger.error( "Exception while getting tier health for federated calls", ex);
            sendError( ex);
        }
        
        return result;
    }
    
	// Converts a caught exception into an HTTP status: PermissionException becomes 403 and
	// anything else becomes 500, with the exception's localized message as the text. An
	// IOException from writing the error is only logged, so the endpoint still returns its
	// fallback value.
	private void sendError(Exception exception) {
		try {

			if (exception instanceof PermissionException)
				response.sendError(Response.Status.FORBIDDEN.getStatusCode(),
						exception.getLocalizedMessage());
			else
				response.sendError(
						Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
						exception.getLocalizedMessage());

		} catch (IOException e) {
			logger.error(e.getLocalizedMessage(), e);
		}
	}

	@Override
	@GET
	@Produces( MediaType.APPLICATION_JSON )
	@Path("/rsd/guid")
	public FederationSnapshotChildRsdGuid getChildRsdGuidByParentRsdGuidAndExitSequence(
			@QueryParam("parent_snapshot_guid") String parentSnapshotGuid,
			@QueryParam("parent_snapshot_exit_sequence") String parentSnapshotSequence) {
		// The two query parameters are passed on without checks. When no reference item is found,
		// the empty Optional becomes an empty GUID string rather than null or an error status.
		Optional<String> snapshotGuid = remoteSegmentReferenceItemFetcher.getRsdGuidForRemoteRefItem(parentSnapshotGuid, parentSnapshotSequence);
		return new FederationSnapshotChildRsdGuid(snapshotGuid.orElse(""));
	}
}

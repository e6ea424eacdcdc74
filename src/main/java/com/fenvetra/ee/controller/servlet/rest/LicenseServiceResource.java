/*
 * Serves license lease requests that are sent as protobuf to /license/acquire. The handler needs
 * the separately held injector. If that injector is absent, the account is unknown or acquiring
 * throws, a LicenseResponse with success false and a message is returned instead of an HTTP error.
 * Agent requests are resolved to an account name through the metadata cache, and their lease is
 * acquired inside an agent security context. Other requests go straight to the adapter. Both paths
 * use the backend id "default".
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.dis.DisInjectorHolder;
import com.appdynamics.dis.metadata.SecurityContextHelperImpl;
import com.appdynamics.dis.metrics.AgentLicenseRequest;
import com.appdynamics.dis.metrics.AgentType;
import com.appdynamics.dis.metrics.LicenseRequest;
import com.appdynamics.dis.metrics.LicenseRequestFailure;
import com.appdynamics.dis.metrics.LicenseResponse;
import com.appdynamics.dis.metrics.metadata.LicenseAdapter;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.base.Optional;
import com.google.inject.Injector;

import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/license")
public class LicenseServiceResource {

    /**
     * These texts are placed in failure responses; the account message is followed directly by the
     * numeric id.
     */
    private static final String GUICE_GRAPH_NOT_INITALIZED_MESSAGE = "Could not get LicenseAdapterImpl. DIS Guice graph might not have been initialized.";
    private static final String ACCOUNT_NOT_FOUND_MESSAGE = "account not for id :";

    private static Logger logger = Logger.getLogger(LicenseServiceResource.class.getName());
    private final SecurityContextHelperImpl securityContextHelper;
    private final IMetadataCache metadataCache;

    /**
     * The helper is created directly and the cache comes from the shared injector. The other
     * injector is fetched on each call instead, so a call made after it is set will see it.
     */
    public LicenseServiceResource() {
        securityContextHelper = new SecurityContextHelperImpl();
        metadataCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
    }

    @POST
    @Path("/acquire")
    @Consumes({MediaTypeExt.APPLICATION_X_PROTOBUF})
    @Produces({MediaTypeExt.APPLICATION_X_PROTOBUF, MediaType.APPLICATION_JSON})
    public LicenseResponse acquire(LicenseRequest licenseRequest) throws Exception {
        Optional<Injector> injector = DisInjectorHolder.getInjector();
        // When the injector is absent, a failure response is returned rather than an exception.
        if (!injector.isPresent()) {
            logger.warning("DIS0003 Could not acquire license since DIS Guice graph is not initialized.");
            return buildFailureResponse(GUICE_GRAPH_NOT_INITALIZED_MESSAGE);
        }
        LicenseAdapter licenseAdapter = injector.get().getInstance(LicenseAdapter.class);
        if (licenseRequest.hasAgentLicenseRequest()) {
            return getAgentLicenseResponse(licenseRequest, licenseAdapter);
        } else {
            // The level check avoids building the argument array when FINE logging is off.
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "DIS0003 Acquiring non agent lease: {0}", new Object[] {licenseRequest});
            }
            return licenseAdapter.acquireLease("default", licenseRequest);
        }
    }

    private LicenseResponse getAgentLicenseResponse(final LicenseRequest licenseRequest, final LicenseAdapter licenseAdapter) {
        AgentLicenseRequest agentLicenseRequest = licenseRequest.getAgentLicenseRequest();
        if (logger.isLoggable(Level.FINE)) {
            // For machine agents the logged entity id is the machine id; for every other agent
            // type it is the node id.
            logger.log(Level.FINE, "DIS0003 Acquiring license for account: {0}, agentType: {1}, entityId: {2}",
                    new Object[] {agentLicenseRequest.getAccountId(), agentLicenseRequest.getAgentType(),
                            agentLicenseRequest.getAgentType() == AgentType.MACHINE_AGENT ?
                                    agentLicenseRequest.getMachineId() : agentLicenseRequest.getNodeId()});
        }

        final String backendId = "default";
        // Only the numeric id inside the account id message is used for the cache lookup.
        final int accountId = agentLicenseRequest.getAccountId().getId();

        AccountProto.Account account = metadataCache.getAccountById(accountId);
        // For an unknown account the failure message is the constant followed by the id, for
        // example "account not for id :42" for id 42.
        if (account == null) {
            logger.warning("DIS0003 Account not found for: " + accountId);
            return buildFailureResponse(ACCOUNT_NOT_FOUND_MESSAGE + accountId);
        }
        String accountName = account.getName();
        // This fixed username, together with the account name, is the identity passed to
        // executeAsAgent.
        String username = "singularity-agent";

        try {
            // The lease is acquired inside the callable, so it runs under the account and agent
            // identity that executeAsAgent sets up.
            return securityContextHelper.executeAsAgent(accountName, username, new Callable<LicenseResponse>() {
                @Override
                public LicenseResponse call() throws Exception {
                    return licenseAdapter.acquireLease(backendId, licenseRequest);
                }
            });
        } catch (Exception e) {
            // Any exception from setting up the context or from the adapter becomes a failure
            // response that carries the exception's message.
            return buildFailureResponse(e.getMessage());
        }
    }

    protected LicenseResponse buildFailureResponse(String failureMessage) {
        // A null message, for example from an exception that has none, is replaced by "Unknown",
        // because protobuf string setters reject null.
        failureMessage = failureMessage == null ? "Unknown" : failureMessage;
        LicenseRequestFailure failure = LicenseRequestFailure.newBuilder().setMessage(failureMessage).build();
        return LicenseResponse.newBuilder().setSuccess(false).setFailureMessage(failure).build();
    }
}

/*
 * Covers resolving backends across federated accounts. It answers a batch of self-resolution
 * requests, reads or resets the resolution of one unresolved backend and fetches downstream
 * credentials. It also receives downstream resolutions for an app, drains the resolutions queue,
 * and unlinks backends tied to a registered external app id.
 */
package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.FederatedBackendResolution;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.exitcall.FederatedUnresolvedBackendKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedControllerCredentials;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.Set;

public interface IFederationBackendManagerInternal {

    /**
     * Same request and set-of-results shapes as the /selfBackendResolution endpoint, but it fails
     * with ServerException rather than through HTTP.
     */
    Set<FederatedSelfBackendResolutionResponseData> resolveFederatedBackEnd(FederatedSelfBackendResolutionRequest federatedSelfBackendResolutionRequest) throws ServerException;

    FederatedBackendResolution fetchResolvedFederatedBackend(Long unresolvedBackendId);

    void resetUnresolvedBackEnd(Long unresolvedBackendId) throws ServerException;

    FederatedControllerCredentials fetchDownstreamControllerCredentials(Long registeredFedAppMetadataId);

    void receiveDownStreamSelfBackEndResolutions(FederatedUnresolvedBackendKey[] downStreamSelfBackEndResolutions, long appId) throws ServerException;

    void drainSelfBackEndResolutionsQueue() throws ServerException;

    void unlinkBackendsResolvedToExternalRegisteredAppId(long registeredMetadDataAppId) throws ServerException;
}

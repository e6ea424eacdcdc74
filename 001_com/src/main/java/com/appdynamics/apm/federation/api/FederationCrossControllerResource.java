package com.appdynamics.apm.federation.api;

import java.io.IOException;
import java.util.Set;

public interface FederationCrossControllerResource {

    Set<FederatedSelfBackendResolutionResponseData> performFederatedSelfBackendResolution(FederatedSelfBackendResolutionRequest federatedSelfBackResolution);

    Set<FederationEntityStatus> getFederationEntityStatus(FederationEntityStatusRequest entityStatusRequest) throws IOException;

    FederatedBtAndTierHealthResult getTierHealth( FederatedTierHealthRequestData requestData) throws IOException;

    FederatedBtAndTierHealthResultAccount getTierAndBtHealthForAccountFlowMap( FederatedTierHealthRequestDataAccount requestData) throws IOException;

    FederationSnapshotChildRsdGuid getChildRsdGuidByParentRsdGuidAndExitSequence( String parentSnapshotGuid, String parentSnapshotSequence);
}

/*
 * Answers incoming health queries with tier health for a FederatedTierHealthRequestData, and tier
 * plus BT health for an account flow map. These mirror the two health endpoints of
 * FederationCrossControllerResource but declare ServerException.
 */
package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IAsyncFederatedEntityHealthSupplierInternal {

    FederatedBtAndTierHealthResult getHealthForLocalTiers(FederatedTierHealthRequestData requestData) throws ServerException;

    FederatedBtAndTierHealthResultAccount getTierAndBtHealthForAccountFlowMap( FederatedTierHealthRequestDataAccount requestData) throws ServerException;
}

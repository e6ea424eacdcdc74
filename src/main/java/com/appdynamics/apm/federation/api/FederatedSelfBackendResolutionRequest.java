/*
 * Wraps an array of backend resolution items as one request body; the array passed to the
 * constructor is stored and returned by the getter as the same reference, not a copy.
 */
package com.appdynamics.apm.federation.api;

public class FederatedSelfBackendResolutionRequest {
    /**
     * Null when the no-argument constructor is used.
     */
    private FederatedSelfBackendResolutionRequestData[] federatedSelfBackendResolutionDataItems;

    public FederatedSelfBackendResolutionRequest() {
    }

    public FederatedSelfBackendResolutionRequest(FederatedSelfBackendResolutionRequestData[] federatedSelfBackendResolutionDataItems) {
        this.federatedSelfBackendResolutionDataItems = federatedSelfBackendResolutionDataItems;
    }

    public FederatedSelfBackendResolutionRequestData[] getFederatedSelfBackendResolutionDataItems() {
        return federatedSelfBackendResolutionDataItems;
    }
}

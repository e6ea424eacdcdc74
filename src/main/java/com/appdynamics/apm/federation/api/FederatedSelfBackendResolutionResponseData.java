/*
 * Reports the outcome for one backend item: the item itself, a resolved flag and a text cause.
 */
package com.appdynamics.apm.federation.api;

public class FederatedSelfBackendResolutionResponseData {
    /**
     * False for an instance from the no-argument constructor.
     */
    private boolean backendResolved;
    private Object originalRequestData;
    /**
     * Neither this nor originalRequestData is set by the three-argument constructor, so both stay
     * null in that case.
     */
    private Object failureReason;
    private FederatedSelfBackendResolutionRequestData federatedBackendItem;
    private String failedBackendResolutionCause;

    public FederatedSelfBackendResolutionResponseData() {
    }

    /**
     * The item reference is stored as given, so later changes to that item object show through
     * getFederatedBackendItem.
     */
    public FederatedSelfBackendResolutionResponseData(FederatedSelfBackendResolutionRequestData federatedBackendItem, boolean backendResolved, String failedBackendResolutionCause) {
        this.federatedBackendItem = federatedBackendItem;
        this.backendResolved = backendResolved;
        this.failedBackendResolutionCause = failedBackendResolutionCause;
    }

    public boolean isBackendResolved() {
        return backendResolved;
    }

    public Object getOriginalRequestData() {
        return originalRequestData;
    }

    public Object getFailureReason() {
        return failureReason;
    }

    public FederatedSelfBackendResolutionRequestData getFederatedBackendItem() {
        return federatedBackendItem;
    }

    public String getFailedBackendResolutionCause() {
        return failedBackendResolutionCause;
    }
}

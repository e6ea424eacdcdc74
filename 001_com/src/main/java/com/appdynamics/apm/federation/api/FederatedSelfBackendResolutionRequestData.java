package com.appdynamics.apm.federation.api;

public class FederatedSelfBackendResolutionRequestData {
    private String upstreamAppId;
    private Long unresolvedBackEndId;
    private String downstreamAccountKey;
    private String downstreamAppId;

    public String getUpstreamAppId() {
        return upstreamAppId;
    }

    public Long getUnresolvedBackEndId() {
        return unresolvedBackEndId;
    }

    public String getDownstreamAccountKey() {
        return downstreamAccountKey;
    }

    public String getDownstreamAppId() {
        return downstreamAppId;
    }
}

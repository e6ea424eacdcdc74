/*
 * Carries the ids and account keys that identify one backend across an upstream and a downstream
 * account. Fields are set only through the five-argument constructor and are read back through
 * getters, and toString prints all five.
 */
package com.appdynamics.apm.federation.api;

/**
 * One unresolved backend of an upstream application that calls into a friend (downstream)
 * account, sent to the friend controller for resolution.
 */
public class FederatedSelfBackendResolutionRequestData {
    private String upstreamAppId;
    /**
     * Boxed, so it is null for an instance from the no-argument constructor; the five-argument
     * constructor takes a primitive long, so there it is never null.
     */
    private Long unresolvedBackEndId;
    private String upstreamAccountKey;
    private String downstreamAccountKey;
    private String downstreamAppId;

    public FederatedSelfBackendResolutionRequestData() {
    }

    /**
     * Parameter order differs from field order: backend id first, then upstream key and app id,
     * then downstream key and app id. Swapping two String arguments still compiles, so check the
     * order at each call.
     */
    public FederatedSelfBackendResolutionRequestData(long unresolvedBackEndId, String upstreamAccountKey, String upstreamAppId,
                                                     String downstreamAccountKey, String downstreamAppId) {
        this.unresolvedBackEndId = unresolvedBackEndId;
        this.upstreamAccountKey = upstreamAccountKey;
        this.upstreamAppId = upstreamAppId;
        this.downstreamAccountKey = downstreamAccountKey;
        this.downstreamAppId = downstreamAppId;
    }

    public String getUpstreamAppId() {
        return upstreamAppId;
    }

    /**
     * Unboxing this into a long throws NullPointerException when the object came from the
     * no-argument constructor.
     */
    public Long getUnresolvedBackEndId() {
        return unresolvedBackEndId;
    }

    public String getUpstreamAccountKey() {
        return upstreamAccountKey;
    }

    public String getDownstreamAccountKey() {
        return downstreamAccountKey;
    }

    public String getDownstreamAppId() {
        return downstreamAppId;
    }

    @Override
    public String toString() {
        // Each field is concatenated as is, so a null field appears as the text null, e.g.
        // downstreamAppId=null.
        return "FederatedSelfBackendResolutionRequestData{unresolvedBackEndId=" + unresolvedBackEndId
                + ", upstreamAccountKey=" + upstreamAccountKey + ", upstreamAppId=" + upstreamAppId
                + ", downstreamAccountKey=" + downstreamAccountKey + ", downstreamAppId=" + downstreamAppId + "}";
    }
}

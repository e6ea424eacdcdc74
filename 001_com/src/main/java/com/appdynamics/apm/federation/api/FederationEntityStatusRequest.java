package com.appdynamics.apm.federation.api;

import java.util.Set;

public class FederationEntityStatusRequest {
    private Set<FederationEntityStatus> accountKey;
    private Object friendAccountKey;
    private Object entityDefinitions;
    private FederationEntityDefinition[] entityDefs;

    public FederationEntityStatusRequest() {
    }

    public FederationEntityStatusRequest(Object friendAccountKey, Set<FederationEntityStatus> accountKey, FederationEntityDefinition[] entityDefs) {
        this.friendAccountKey = friendAccountKey;
        this.accountKey = accountKey;
        this.entityDefs = entityDefs;
    }

    public Set<FederationEntityStatus> getAccountKey() {
        return accountKey;
    }

    public Object getFriendAccountKey() {
        return friendAccountKey;
    }

    public Object getEntityDefinitions() {
        return entityDefinitions;
    }

    public FederationEntityDefinition[] getEntityDefs() {
        return entityDefs;
    }
}

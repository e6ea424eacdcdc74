/*
 * Immutable request body for getFederationEntityStatus: two account keys plus an array of entity
 * definitions, created by Jackson through the annotated constructor.
 */
package com.appdynamics.apm.federation.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Asks a friend controller for the status of entities of its account {@code accountKey}, on behalf of
 * the asking controller's account {@code friendAccountKey}.
 */
public class FederationEntityStatusRequest {

    private final String accountKey;
    private final String friendAccountKey;
    /**
     * The array reference is stored and returned as given, so changing the array after
     * construction changes the request too. Turning it into a Set, as getFederatedEntityStatuses
     * takes, drops definitions that are equal by type and id.
     */
    private final FederationEntityDefinition[] entityDefinitions;

    @JsonCreator
    public FederationEntityStatusRequest(@JsonProperty("accountKey") String accountKey,
                                         @JsonProperty("friendAccountKey") String friendAccountKey,
                                         @JsonProperty("entityDefinitions") FederationEntityDefinition[] entityDefinitions) {
        this.accountKey = accountKey;
        this.friendAccountKey = friendAccountKey;
        this.entityDefinitions = entityDefinitions;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public String getFriendAccountKey() {
        return friendAccountKey;
    }

    public FederationEntityDefinition[] getEntityDefinitions() {
        return entityDefinitions;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each definition through its own toString and prints null for a
        // null array, e.g. entityDefinitions=[FederationEntityDefinition{entityType='a',
        // entityId='1'}].
        return "FederationEntityStatusRequest{accountKey='" + accountKey + "', friendAccountKey='" + friendAccountKey
                + "', entityDefinitions=" + java.util.Arrays.toString(entityDefinitions) + "}";
    }
}

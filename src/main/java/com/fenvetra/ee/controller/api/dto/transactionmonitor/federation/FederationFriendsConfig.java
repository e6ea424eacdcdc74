/*
 * A serializable pair of a set of friend account keys and a timestamp, created empty and filled
 * through setters.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.federation;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;
import java.util.Set;

/**
 * The account keys of the federated friends of an account, as of a timestamp.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class FederationFriendsConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Held by reference, not copied, so changes made through the getter show in this config; it is
     * null until set.
     */
    private Set<String> federatedFriendAccountKeys;
    private long timestamp;

    public FederationFriendsConfig() {
    }

    public Set<String> getFederatedFriendAccountKeys() {
        return federatedFriendAccountKeys;
    }

    public void setFederatedFriendAccountKeys(Set<String> federatedFriendAccountKeys) {
        this.federatedFriendAccountKeys = federatedFriendAccountKeys;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}

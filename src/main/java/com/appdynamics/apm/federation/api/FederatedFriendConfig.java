/*
 * Persistent settings for a link to a friend controller. They cover where that controller is
 * (host, protocol, port), the account there and the API key used with it, the local account key, a
 * deletion mark and the last update time. It is a plain mutable bean built on APersistentObject,
 * and the code here applies no validation to any value.
 */
package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.controller.api.dto.APersistentObject;

public class FederatedFriendConfig extends APersistentObject {
    private String configKey;
    /**
     * Only a flag that defaults to false; nothing in this class removes the record when it is set.
     */
    private boolean markedForDeletion;
    private String friendAccountKey;
    private String friendControllerHost;
    private String friendControllerProtocol;
    /**
     * A primitive int, so it reads 0 when never set, while host, protocol and the other strings
     * read null.
     */
    private int friendControllerPort;
    private String friendApiKey;
    private String accountKey;
    /**
     * A boxed Long, so null can stand for never updated, unlike the primitive port and deletion
     * flag.
     */
    private Long lastUpdateTimestamp;

    public String getConfigKey() {
        return configKey;
    }

    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }

    public boolean isMarkedForDeletion() {
        return markedForDeletion;
    }

    public void setMarkedForDeletion(boolean markedForDeletion) {
        this.markedForDeletion = markedForDeletion;
    }

    public String getFriendAccountKey() {
        return friendAccountKey;
    }

    public void setFriendAccountKey(String friendAccountKey) {
        this.friendAccountKey = friendAccountKey;
    }

    public String getFriendControllerHost() {
        return friendControllerHost;
    }

    public void setFriendControllerHost(String friendControllerHost) {
        this.friendControllerHost = friendControllerHost;
    }

    public String getFriendControllerProtocol() {
        return friendControllerProtocol;
    }

    public void setFriendControllerProtocol(String friendControllerProtocol) {
        this.friendControllerProtocol = friendControllerProtocol;
    }

    public int getFriendControllerPort() {
        return friendControllerPort;
    }

    public void setFriendControllerPort(int friendControllerPort) {
        this.friendControllerPort = friendControllerPort;
    }

    public String getFriendApiKey() {
        return friendApiKey;
    }

    public void setFriendApiKey(String friendApiKey) {
        this.friendApiKey = friendApiKey;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public Long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public void setLastUpdateTimestamp(Long lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }
}

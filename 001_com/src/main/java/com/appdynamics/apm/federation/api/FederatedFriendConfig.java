package com.appdynamics.apm.federation.api;

public class FederatedFriendConfig {
    private String configKey;
    private boolean markedForDeletion;
    private String friendAccountKey;
    private String friendControllerHost;
    private String friendControllerProtocol;
    private int friendControllerPort;
    private String friendApiKey;
    private Long id;
    private String accountKey;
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

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

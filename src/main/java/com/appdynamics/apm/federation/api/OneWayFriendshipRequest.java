/*
 * Carries one account's request for one-way friendship with an account on another controller: the
 * friend's name, two separate keys, and where its controller is reached. It has getters only, so
 * the full constructor is the one way to fill it, while the no-argument constructor leaves each
 * string null and the port 0.
 */
package com.appdynamics.apm.federation.api;

public class OneWayFriendshipRequest {
    private String accountName;
    private String friendAccountName;
    private String friendAccountKey;
    /**
     * A value separate from friendAccountKey above; the constructor takes the key first and then
     * this one, so swapped arguments would silently swap the two.
     */
    private String friendAccountApiKey;
    private String friendAccountControllerHost;
    private int friendAccountControllerPort;
    private String friendAccountControllerProtocol;

    public OneWayFriendshipRequest() {
    }

    public OneWayFriendshipRequest(String accountName, String friendAccountName, String friendAccountKey,
                                   String friendAccountApiKey, String friendAccountControllerHost,
                                   int friendAccountControllerPort, String friendAccountControllerProtocol) {
        this.accountName = accountName;
        this.friendAccountName = friendAccountName;
        this.friendAccountKey = friendAccountKey;
        this.friendAccountApiKey = friendAccountApiKey;
        this.friendAccountControllerHost = friendAccountControllerHost;
        this.friendAccountControllerPort = friendAccountControllerPort;
        this.friendAccountControllerProtocol = friendAccountControllerProtocol;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getFriendAccountName() {
        return friendAccountName;
    }

    public String getFriendAccountKey() {
        return friendAccountKey;
    }

    public String getFriendAccountApiKey() {
        return friendAccountApiKey;
    }

    public String getFriendAccountControllerHost() {
        return friendAccountControllerHost;
    }

    public int getFriendAccountControllerPort() {
        return friendAccountControllerPort;
    }

    public String getFriendAccountControllerProtocol() {
        return friendAccountControllerProtocol;
    }
}

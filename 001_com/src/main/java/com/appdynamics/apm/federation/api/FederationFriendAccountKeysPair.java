package com.appdynamics.apm.federation.api;

public class FederationFriendAccountKeysPair {
    private String accountKey;
    private String friendAccoutKey;

    public String getAccountKey() {
        return accountKey;
    }

    public String getFriendAccoutKey() {
        return friendAccoutKey;
    }
}

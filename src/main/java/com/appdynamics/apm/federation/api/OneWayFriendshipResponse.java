package com.appdynamics.apm.federation.api;

/**
 * Answer of a friend controller to a one way friendship request: the key of its account.
 */
public class OneWayFriendshipResponse {
    private String accountKey;

    public OneWayFriendshipResponse() {
    }

    public OneWayFriendshipResponse(String accountKey) {
        this.accountKey = accountKey;
    }

    public String getAccountKey() {
        return accountKey;
    }
}

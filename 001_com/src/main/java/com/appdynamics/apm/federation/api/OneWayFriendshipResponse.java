package com.appdynamics.apm.federation.api;

public class OneWayFriendshipResponse {
    private CharSequence accountKey;
    private Object value;

    public OneWayFriendshipResponse() {
    }

    public OneWayFriendshipResponse(Object value) {
        this.value = value;
    }

    public CharSequence getAccountKey() {
        return accountKey;
    }

    public Object getValue() {
        return value;
    }
}

package com.appdynamics.apm.federation.api;

public interface MutualFriendshipRequest {

    String getFriendAccountControllerUrl();

    Object getFriendAccountApiKey();

    String getFriendAccountName();

    String getAccountName();

    String getControllerUrl();
}

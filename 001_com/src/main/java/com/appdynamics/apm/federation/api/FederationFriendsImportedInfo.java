package com.appdynamics.apm.federation.api;

public interface FederationFriendsImportedInfo {

    String getAccountKey();

    Object getFriendControllerProtocol();

    String getFriendAccountKey();

    String getFriendControllerHost();

    Object getFriendApiKey();

    Object getFriendControllerPort();

    String getFriendAccountName();
}

package com.appdynamics.apm.federation.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request to make a friend account of another controller a mutual friend of an account of this
 * controller. The account name and controller url may be left out: the current account's are used.
 */
public class MutualFriendshipRequest {

    private final String accountName;
    private final String controllerUrl;
    private final String friendAccountName;
    private final String friendAccountControllerUrl;
    private final String friendAccountApiKey;

    @JsonCreator
    public MutualFriendshipRequest(@JsonProperty("accountName") String accountName,
                                   @JsonProperty("controllerUrl") String controllerUrl,
                                   @JsonProperty("friendAccountName") String friendAccountName,
                                   @JsonProperty("friendAccountControllerUrl") String friendAccountControllerUrl,
                                   @JsonProperty("friendAccountApiKey") String friendAccountApiKey) {
        this.accountName = accountName;
        this.controllerUrl = controllerUrl;
        this.friendAccountName = friendAccountName;
        this.friendAccountControllerUrl = friendAccountControllerUrl;
        this.friendAccountApiKey = friendAccountApiKey;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getControllerUrl() {
        return controllerUrl;
    }

    public String getFriendAccountName() {
        return friendAccountName;
    }

    public String getFriendAccountControllerUrl() {
        return friendAccountControllerUrl;
    }

    public String getFriendAccountApiKey() {
        return friendAccountApiKey;
    }
}

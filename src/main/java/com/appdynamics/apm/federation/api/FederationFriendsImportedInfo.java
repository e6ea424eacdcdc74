/*
 * Read-only view of imported friend settings that is filled only through its nested Builder. Each
 * builder setter writes straight into one shared instance and returns the builder for chaining,
 * and build returns that same instance.
 */
package com.appdynamics.apm.federation.api;

/**
 * The federation settings of a friend account, as imported for one of this controller's
 * accounts.
 */
public class FederationFriendsImportedInfo {

    private String accountKey;
    private String accountName;
    private String friendAccountKey;
    private String friendAccountName;
    private String friendApiKey;
    /**
     * Protocol, host, port and API key match the four arguments of
     * IFederationClientFactory.getFederationConfigClient(String, String, int, String).
     */
    private String friendControllerHost;
    /**
     * An int, so it is 0 when setFriendControllerPort is never called, while unset String fields
     * are null.
     */
    private int friendControllerPort;
    private String friendControllerProtocol;

    public String getAccountKey() {
        return accountKey;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getFriendAccountKey() {
        return friendAccountKey;
    }

    public String getFriendAccountName() {
        return friendAccountName;
    }

    public String getFriendApiKey() {
        return friendApiKey;
    }

    public String getFriendControllerHost() {
        return friendControllerHost;
    }

    public int getFriendControllerPort() {
        return friendControllerPort;
    }

    public String getFriendControllerProtocol() {
        return friendControllerProtocol;
    }

    /**
     * As a nested class, the Builder writes the outer class's private fields directly, which is
     * why the outer class needs no setters.
     */
    public static class Builder {

        /**
         * Each builder owns exactly one instance, so calling build twice returns the same object.
         * Setting a field after build changes the object already returned, so use a fresh Builder
         * for each result.
         */
        private final FederationFriendsImportedInfo info = new FederationFriendsImportedInfo();

        public Builder setAccountKey(String accountKey) {
            info.accountKey = accountKey;
            return this;
        }

        public Builder setAccountName(String accountName) {
            info.accountName = accountName;
            return this;
        }

        public Builder setFriendAccountKey(String friendAccountKey) {
            info.friendAccountKey = friendAccountKey;
            return this;
        }

        public Builder setFriendAccountName(String friendAccountName) {
            info.friendAccountName = friendAccountName;
            return this;
        }

        public Builder setFriendApiKey(String friendApiKey) {
            info.friendApiKey = friendApiKey;
            return this;
        }

        public Builder setFriendControllerHost(String friendControllerHost) {
            info.friendControllerHost = friendControllerHost;
            return this;
        }

        public Builder setFriendControllerPort(int friendControllerPort) {
            info.friendControllerPort = friendControllerPort;
            return this;
        }

        public Builder setFriendControllerProtocol(String friendControllerProtocol) {
            info.friendControllerProtocol = friendControllerProtocol;
            return this;
        }

        /**
         * No field is checked, so an unset host or key comes back as null and an unset port as 0.
         */
        public FederationFriendsImportedInfo build() {
            return info;
        }
    }
}

/*
 * Holds the settings in plain fields that only the nested Builder writes, since the class has no
 * setters of its own. Each Builder setter stores its value straight into the one instance the
 * builder created and returns the builder, so calls chain in any order. build then hands back that
 * same instance. A field never set keeps the Java default: null for the strings and 0 for both
 * ports, and nothing here checks for it.
 */
package com.appdynamics.apm.federation.api;

/**
 * What one account needs to make a friend account of another controller its mutual friend: its own
 * name and controller address, and the friend's name, controller address and api key.
 */
public class MutualFriendshipConfig {

    private String accountName;
    private String controllerHost;
    /**
     * Stays 0 unless the builder sets it, and no range check is made on it.
     */
    private int controllerPort;
    private String controllerProtocol;
    private String friendAccountName;
    private String friendAccountControllerHost;
    private int friendAccountControllerPort;
    private String friendAccountControllerProtocol;
    private String friendAccountApiKey;

    public String getAccountName() {
        return accountName;
    }

    public String getControllerHost() {
        return controllerHost;
    }

    public int getControllerPort() {
        return controllerPort;
    }

    public String getControllerProtocol() {
        return controllerProtocol;
    }

    public String getFriendAccountName() {
        return friendAccountName;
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

    public String getFriendAccountApiKey() {
        return friendAccountApiKey;
    }

    public static class Builder {

        /**
         * Created once per builder, so every build call on one builder returns this same object,
         * and a setter called after build changes a config already handed out.
         */
        private final MutualFriendshipConfig config = new MutualFriendshipConfig();

        public Builder setAccountName(String accountName) {
            config.accountName = accountName;
            return this;
        }

        public Builder setControllerHost(String controllerHost) {
            config.controllerHost = controllerHost;
            return this;
        }

        public Builder setControllerPort(int controllerPort) {
            config.controllerPort = controllerPort;
            return this;
        }

        public Builder setControllerProtocol(String controllerProtocol) {
            config.controllerProtocol = controllerProtocol;
            return this;
        }

        public Builder setFriendAccountName(String friendAccountName) {
            config.friendAccountName = friendAccountName;
            return this;
        }

        public Builder setFriendAccountControllerHost(String friendAccountControllerHost) {
            config.friendAccountControllerHost = friendAccountControllerHost;
            return this;
        }

        public Builder setFriendAccountControllerPort(int friendAccountControllerPort) {
            config.friendAccountControllerPort = friendAccountControllerPort;
            return this;
        }

        public Builder setFriendAccountControllerProtocol(String friendAccountControllerProtocol) {
            config.friendAccountControllerProtocol = friendAccountControllerProtocol;
            return this;
        }

        public Builder setFriendAccountApiKey(String friendAccountApiKey) {
            config.friendAccountApiKey = friendAccountApiKey;
            return this;
        }

        /**
         * Returns the instance without copying or validating it, so a caller must set every field
         * it later reads; for example, both ports would otherwise read 0.
         */
        public MutualFriendshipConfig build() {
            return config;
        }
    }
}

/*
 * Holds tracking data for a user: the billing account id and name, a host name, the user and a
 * UserTraitsV7. The fields have getters but no setters and are filled only through the nested
 * Builder, which writes straight into one instance it creates up front. The public no-argument
 * constructor yields an object with all fields null.
 */
package com.appdynamics.mobileapp.dto.v7.tracking;

import java.io.Serializable;

public class TrackingMetadataV7 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String billingAccount;
    private String billingAccountName;
    private String hostName;
    private String user;
    private UserTraitsV7 userTraits;

    public TrackingMetadataV7() {
    }

    public String getBillingAccount() {
        return billingAccount;
    }

    public String getBillingAccountName() {
        return billingAccountName;
    }

    public String getHostName() {
        return hostName;
    }

    public String getUser() {
        return user;
    }

    public UserTraitsV7 getUserTraits() {
        return userTraits;
    }

    /**
     * Each call gives a fresh builder, and with it a fresh target object.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Sets the fields one by one; build() gives the object.
     */
    public static class Builder {

        /**
         * The builder mutates this single target, and build returns that same instance each time.
         * A setter called after build therefore changes the object already handed out, and two
         * build calls give the same object.
         */
        private final TrackingMetadataV7 built = new TrackingMetadataV7();

        public Builder billingAccount(String billingAccount) {
            built.billingAccount = billingAccount;
            return this;
        }

        public Builder billingAccountName(String billingAccountName) {
            built.billingAccountName = billingAccountName;
            return this;
        }

        public Builder hostName(String hostName) {
            built.hostName = hostName;
            return this;
        }

        public Builder user(String user) {
            built.user = user;
            return this;
        }

        public Builder userTraits(UserTraitsV7 userTraits) {
            built.userTraits = userTraits;
            return this;
        }

        public TrackingMetadataV7 build() {
            return built;
        }
    }
}

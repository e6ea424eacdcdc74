/*
 * Holds a user's user name, email and name, filled only through the nested Builder. The
 * no-argument constructor leaves all three fields null.
 */
package com.appdynamics.mobileapp.dto.v7.tracking;

import java.io.Serializable;

public class UserTraitsV7 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userName;
    private String email;
    private String name;

    public UserTraitsV7() {
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Sets the fields one by one; build() gives the object.
     */
    public static class Builder {

        /**
         * build returns this same instance on every call, so setter calls after build change the
         * object already returned.
         */
        private final UserTraitsV7 built = new UserTraitsV7();

        public Builder userName(String userName) {
            built.userName = userName;
            return this;
        }

        public Builder email(String email) {
            built.email = email;
            return this;
        }

        public Builder name(String name) {
            built.name = name;
            return this;
        }

        public UserTraitsV7 build() {
            return built;
        }
    }
}

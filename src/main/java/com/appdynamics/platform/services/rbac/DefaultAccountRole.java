package com.appdynamics.platform.services.rbac;

/**
 * Roles every account has from its creation.
 */
public enum DefaultAccountRole {
    FEDERATION_ADMIN("Federation Administrator");

    private final String fullName;

    DefaultAccountRole(String fullName) {
        this.fullName = fullName;
    }

    /**
     * The name of the role as the account shows it.
     */
    public String getFullName() {
        return fullName;
    }
}

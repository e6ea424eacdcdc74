package com.appdynamics.platform.services.common;

/**
 * Unique, identifiable "user" referenced by ID. The user might be a real human being or
 * service referenced by this Platform instance.
 *
 * Each Principal is uniquely identified by two IDs: principalID and accountID.
 *
 */
public interface Principal {
    // unique identifier for the principal
    String getId();

    // account to which this principal is registered
    String getAccountId();

    // the type of the principal
    PrincipalType getType();

    // name of the principal
    String getName();

    // name of the account to which the principal is registered
    String getAccountName();
}

/*
 * Looks up an expiry value, as a long, for an account id.
 */
package com.appdynamics.licensing.integration;

public interface AccountExpirationDate {

    long get(long accountId);
}

package com.appdynamics.eum.credentials;

/**
 * Credentials sent with each request to the EUM service.
 */
public interface Credentials {

    /**
     * @return the EUM account the credentials belong to
     */
    String getAccountName();

    /**
     * @return the value of the HTTP Authorization header for these credentials
     */
    String getAuthorizationHeaderValue();
}

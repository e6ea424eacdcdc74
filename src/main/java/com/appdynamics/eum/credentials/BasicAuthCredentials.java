/*
 * Builds an HTTP Basic Authorization header from an EUM account name used as user and a license
 * key used as password.
 */
package com.appdynamics.eum.credentials;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * HTTP basic authentication with the EUM account name as user and the EUM license key as password.
 */
public class BasicAuthCredentials implements Credentials {

    private final String accountName;
    private final String licenseKey;

    public BasicAuthCredentials(String accountName, String licenseKey) {
        this.accountName = accountName;
        this.licenseKey = licenseKey;
    }

    @Override
    public String getAccountName() {
        return accountName;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    @Override
    public String getAuthorizationHeaderValue() {
        // Joins user and password with a colon, then encodes the UTF-8 bytes as Base64 after
        // "Basic ", so account acme with key k1 is sent as the encoding of acme:k1; a null field
        // becomes the text null.
        String userPass = accountName + ":" + licenseKey;
        return "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        // Prints only the account name and leaves the license key out.
        return "BasicAuthCredentials{accountName='" + accountName + "'}";
    }
}

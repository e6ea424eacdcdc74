package com.appdynamics.voltron.rest.client.impl.urlconn;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Builds the value of a basic authentication header from a user name and password.
 */
class BasicSchemeAuthentication {

    String create(String username, String password) {
        String credentials = username + ":" + password;
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Contract that authenticates a username and password and returns the matching user model.
 */
package com.appdynamics.platform.services.auth;

import com.appdynamics.platform.services.auth.dto.Model;

public interface LdapAuthenticationResource {

    Model.User authenticate(final String credentials, final String username, final String password);

}

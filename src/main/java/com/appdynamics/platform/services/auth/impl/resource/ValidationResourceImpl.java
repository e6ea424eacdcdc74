/*
 * Turns the account name, user name and password of a UserValidationDto into a single user login
 * against AuthenticationResource, and copies a successful outcome into an AgentPrincipal. A null
 * DTO, any missing or empty field, a null response or a failed authentication each yield null
 * rather than an exception.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.AuthenticationResource;
import com.appdynamics.platform.services.auth.ValidationResource;
import com.appdynamics.platform.services.auth.model.AgentPrincipal;
import com.appdynamics.platform.services.auth.model.AuthenticationRequest;
import com.appdynamics.platform.services.auth.model.AuthenticationResponse;
import com.appdynamics.platform.services.auth.model.UserValidationDto;
import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.PrincipalType;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Checks the credentials an agent presents (user of an account and its password or access key)
 * against the users of the account, the same check a user login makes. No token is issued.
 */
@Singleton
public class ValidationResourceImpl implements ValidationResource, MdsIntercepted {

    /**
     * Joins user and account into one login name; for example, user "agent1" and account "acme"
     * give "agent1@acme".
     */
    private static final String ACCOUNT_SEPARATOR = "@";

    private final AuthenticationResource authenticationResource;

    @Inject
    public ValidationResourceImpl(AuthenticationResource authenticationResource) {
        this.authenticationResource = authenticationResource;
    }

    @Override
    @MdsRequestContext
    public AgentPrincipal validateAgent(UserValidationDto userValidationDto) {
        // Checked before any call, so an incomplete DTO never reaches authentication.
        if (userValidationDto == null || isEmpty(userValidationDto.getAccountName())
                || isEmpty(userValidationDto.getUserName()) || isEmpty(userValidationDto.getPassword())) {
            return null;
        }
        // The request always names a USER principal, and the combined name is the only place the
        // account is passed.
        AuthenticationRequest request = new AuthenticationRequest(
                userValidationDto.getUserName() + ACCOUNT_SEPARATOR + userValidationDto.getAccountName(),
                userValidationDto.getPassword(), PrincipalType.USER, false);
        AuthenticationResponse response = authenticationResource.authenticate(request);
        if (response == null || !response.isAuthenticated()) {
            return null;
        }
        // Principal id, name and type and account id and name are copied from the response; the
        // password is not.
        AgentPrincipal principal = new AgentPrincipal();
        principal.setPrincipalId(response.getPrincipalId());
        principal.setPrincipalName(response.getPrincipalName());
        principal.setPrincipalType(response.getPrincipalType());
        principal.setAccountId(response.getAccountId());
        principal.setAccountName(response.getAccountName());
        return principal;
    }

    /**
     * True for null and for the empty string only; whitespace counts as a value.
     */
    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}

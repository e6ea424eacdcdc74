/*
 * Carries an authenticated user's id and token together with an account name, a security provider
 * type and a role list. All of these are set once in the constructor and exposed through getters.
 * The creation time is not passed in: it is stamped from the system clock when the object is
 * built.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

/**
 * Holds an auth token with the user id.
 *
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public final class UserAuthToken {
    private static final long serialVersionUID = 1L;
    private final long userId;
    private final String token;
    private final long createdOn;
    private final String userAndAccountName;
    private final SecurityProviderType securityProviderType;
    private final List<String> userRoles;

    public UserAuthToken(long userId, String token, String userAndAccountName, SecurityProviderType securityProviderType, List<String> userRoles) {
        this.userId = userId;
        this.token = token;
        // Wall-clock milliseconds at construction, so two tokens built from identical arguments
        // can differ only in this value.
        this.createdOn = System.currentTimeMillis();
        this.userAndAccountName = userAndAccountName;
        this.securityProviderType = securityProviderType;
        // Stored by reference, so later changes to the caller's list show through getUserRoles.
        this.userRoles = userRoles;
    }

    public long getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public String getUserAndAccountName() {
        return userAndAccountName;
    }

    public SecurityProviderType getSecurityProviderType() {
        return securityProviderType;
    }

    public List<String> getUserRoles() {
        return userRoles;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("UserAuthToken{");
        sb.append(", userId=").append(userId);
        sb.append(", token='").append(token).append('\'');
        sb.append(", createdOn=").append(createdOn);
        sb.append(", userAndAccountName='").append(userAndAccountName).append('\'');
        // Calls name() on the provider type, so toString throws NullPointerException if the type
        // was null.
        sb.append(", securityProviderType='").append(securityProviderType.name()).append('\'');
        sb.append(", userRoles=").append(userRoles);
        sb.append('}');
        return sb.toString();
    }
}

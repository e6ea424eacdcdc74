package com.appdynamics.ui.common.api.user.auth;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Completes a password reset: the token from the reset mail and the new password.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class CompletePasswordResetToken {

    private String token;
    private String newPassword;

    public CompletePasswordResetToken() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}

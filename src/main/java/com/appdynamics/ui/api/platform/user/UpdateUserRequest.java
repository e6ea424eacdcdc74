/*
 * Plain mutable bean for a user's profile changes, with a no-argument constructor and a getter and
 * setter per field so it can be filled field by field. It does no checking of its own: any field
 * may be null, and nothing here ties the new password to the current one.
 */
package com.appdynamics.ui.api.platform.user;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Changes of the current user: display name, email and optionally the password.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class UpdateUserRequest {

    private String displayName;
    private String email;
    private String currentPassword;
    private String newPassword;

    public UpdateUserRequest() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCurrentPassword() {
        return currentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}

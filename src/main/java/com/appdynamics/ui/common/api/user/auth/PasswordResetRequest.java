/*
 * Plain data holder that carries an account string and a user string for a password reset request.
 */
package com.appdynamics.ui.common.api.user.auth;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class PasswordResetRequest {

    public String account;
    public String user;

}

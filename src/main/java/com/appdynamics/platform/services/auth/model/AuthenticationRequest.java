/*
 * Carries one authentication attempt: principal name, secret, principal type and whether a token
 * should be issued. Lombok's all-args constructor assigns every field, so it replaces the USER
 * default with whatever type the caller passes.
 */
package com.appdynamics.platform.services.auth.model;

import com.appdynamics.platform.services.common.PrincipalType;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AuthenticationRequest {

  private String principalName;

  private String secret;
  /** Defaults to user */
  private PrincipalType principalType = PrincipalType.USER;

  private boolean authTokenRequired;

}

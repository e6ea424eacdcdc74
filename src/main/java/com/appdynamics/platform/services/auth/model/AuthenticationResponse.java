/*
 * Holds the outcome of an authentication attempt: whether it succeeded, the identified principal
 * and account, and optionally an issued token with its lifetime. Lombok supplies accessors, equals
 * and hashCode, while the hand-written toString leaves the token out.
 */
package com.appdynamics.platform.services.auth.model;

import com.appdynamics.platform.services.common.PrincipalType;

import lombok.Data;

@Data
public class AuthenticationResponse {

  // Variables used for user authentication
  private boolean authenticated;
  private String principalId;
  private String accountId;
  private String principalName;
  private PrincipalType principalType;
  private String accountName;

  // Variables used for auth token authentication
  private String authToken;
  /**
   * Stays -1 until a setter assigns a lifetime, and toString prints it either way.
   */
  private long expiresIn = -1;

  @Override
  public String toString() {
    return "{" + "authenticated: " + authenticated + ", principalId: " + principalId +
        ", accountId: " + accountId + ", principalName: " + principalName + ", principalType: " +
        principalType + ", accountName: " +
        accountName + ", expiresIn: " + expiresIn + "}";
  }
}

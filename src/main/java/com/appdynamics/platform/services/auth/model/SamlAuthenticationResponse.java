package com.appdynamics.platform.services.auth.model;

import java.util.Set;

import lombok.Data;

/**
 * The user a SAML assertion authenticates, with the attributes read from the assertion.
 */
@Data
public class SamlAuthenticationResponse {
  private boolean validAssertion;
  private String username;
  private String displayName;
  private String emailAddress;
  private Set<String> groupNames;
  private String accountName;
  private String relayStateParam;
  private boolean overridingAccountRoles;
}

package com.appdynamics.platform.services.auth.model;

import com.appdynamics.platform.services.common.PrincipalType;

import lombok.Data;

/**
 * What a valid access token says about its bearer: the identity, its account and when the token
 * expires (epoch milliseconds).
 */
@Data
public class AuthenticationToken {
  private String identityId;
  private PrincipalType identityType;
  private String name;
  private String accountId;
  private String accountName;
  private long expiration;
}

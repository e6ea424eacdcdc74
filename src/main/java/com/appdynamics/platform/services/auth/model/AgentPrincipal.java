/*
 * Plain data holder: Lombok @Data generates getters, setters, equals, hashCode and toString for
 * the five identity and account fields.
 */
package com.appdynamics.platform.services.auth.model;

import com.appdynamics.platform.services.common.PrincipalType;

import lombok.Data;

/**
 * The principal an agent was authenticated as.
 */
@Data
public class AgentPrincipal {
  private String principalId;
  private String principalName;
  private PrincipalType principalType;
  private String accountId;
  private String accountName;
}

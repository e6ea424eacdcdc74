package com.appdynamics.platform.services.auth.model;

import lombok.Data;

/**
 * Credentials an agent presents: account, user name and password or access key.
 */
@Data
public class UserValidationDto {
  private String accountName;
  private String userName;
  private String password;
}

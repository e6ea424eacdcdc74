/*
 * Carries a group name; Lombok adds the all-args constructor and accessors, and the no-arg
 * constructor sets the name to an empty string.
 */
package com.appdynamics.ua.controller.rest.groups;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@AllArgsConstructor
@Data
public class UaGroupDetailsDto {
  @NonNull
  private final String groupName;

  public UaGroupDetailsDto() {
    this.groupName = "";
  }

  @NonNull
  public String getGroupName() {
    return groupName;
  }
}

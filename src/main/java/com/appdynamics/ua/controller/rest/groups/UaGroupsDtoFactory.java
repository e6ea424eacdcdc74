/*
 * Builds a UaGroupDto from a group book entity, copying its name and wrapping its possibly null
 * comments in a Guava Optional.
 */
package com.appdynamics.ua.controller.rest.groups;

import com.appdynamics.ua.controller.db.groups.UaGroupBookEntity;
import com.google.common.base.Optional;

public class UaGroupsDtoFactory {
  public static UaGroupDto fromEntityToDto(UaGroupBookEntity groupBookEntity) {
    UaGroupDto groupDto =
      new UaGroupDto(groupBookEntity.getName(), Optional.fromNullable(groupBookEntity.getComments()));
    return groupDto;
  }
}

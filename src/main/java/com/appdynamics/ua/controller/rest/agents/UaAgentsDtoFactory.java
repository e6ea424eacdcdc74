/*
 * Static converters from agent entity to full DTO and from full DTO to minimal DTO.
 */
package com.appdynamics.ua.controller.rest.agents;

import com.appdynamics.ua.controller.db.agents.UaAgentEntity;
import com.google.common.base.Optional;

public class UaAgentsDtoFactory {

  public static UaAgentFullDto fromEntityToFullDto(UaAgentEntity agentEntity) {
    UaAgentFullDto agentFullDto = new UaAgentFullDto(
            agentEntity.getId(), agentEntity.getAgentVersion(), agentEntity.getBookName(), agentEntity.getEnvironment());
    agentFullDto.setName(agentEntity.getName());

    return agentFullDto;
  }

  public static UaAgentMinimalDto toAgentMinimalDto(UaAgentFullDto agent) {
    // fromNullable turns a null book name into an absent Optional, which the minimal DTO stores as
    // an empty string; a null version fails Lombok's non-null check.
    return new UaAgentMinimalDto(agent.getAgentId(), agent.getVersion(), Optional.fromNullable(agent.getBookName()));
  }

}

package com.appdynamics.ua.controller.rest.agents;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * Minimal JSON format description and transfer object for Universal Agents.
 */
@Getter
@EqualsAndHashCode
@ToString
public class UaAgentMinimalDto {

  /**
   * Unique Controller agent id
   */
  private final long agentId;

  /**
   * Version of the agent according to the agent distribution platform
   */
  @NonNull
  private final String version;

  /**
   * Name of the rulebook currently deployed for this agent
   */
  @JsonProperty("ruleBookName")
  private final String bookName;

  /**
   * Leaves bookName null and version "", unlike the other constructor, which never leaves bookName
   * null.
   */
  public UaAgentMinimalDto() {
    this.agentId = 0L;
    this.version = "";
    this.bookName = null;
  }

  public UaAgentMinimalDto(long agentId, @NonNull String version, @NonNull Optional<String> bookName) {
    this.agentId = agentId;
    this.version = version;
    if (bookName.isPresent()) {
      this.bookName = bookName.get();
    } else {
      // An absent book name is stored as "", so ruleBookName serializes as "" rather than null.
      this.bookName = "";
    }
  }
}

package com.appdynamics.ua.controller.rest.agents;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A universal agent with its version, the rule book it runs and its environment.
 */
@Data
@NoArgsConstructor
public class UaAgentFullDto {

    private long agentId;
    private String name;
    private String version;
    private String bookName;
    private String environment;

    public UaAgentFullDto(long agentId, String version, String bookName, String environment) {
        this.agentId = agentId;
        this.version = version;
        this.bookName = bookName;
        this.environment = environment;
    }
}

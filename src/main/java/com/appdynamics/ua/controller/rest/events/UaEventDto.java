/*
 * Transfer object for one agent event. It has the time as already formatted text and the agent's
 * name instead of its id. Lombok generates accessors, equals, hashCode and toString.
 */
package com.appdynamics.ua.controller.rest.events;

import com.google.common.base.Optional;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An event reported by a universal agent; the timestamp is formatted text.
 */
@Data
@NoArgsConstructor
public class UaEventDto {

    private String timestamp;
    private String agentName;
    private String type;
    private String code;
    /**
     * A missing message or details is meant as Optional.absent(); after the no-arg constructor the
     * fields are still null until set.
     */
    private Optional<String> message;
    private Optional<String> details;

    public UaEventDto(String timestamp, String agentName, String type, String code, Optional<String> message,
                      Optional<String> details) {
        this.timestamp = timestamp;
        this.agentName = agentName;
        this.type = type;
        this.code = code;
        this.message = message;
        this.details = details;
    }
}

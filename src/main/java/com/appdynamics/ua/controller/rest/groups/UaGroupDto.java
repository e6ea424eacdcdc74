/*
 * Transfer object for a group carrying only its name and optional comments; Lombok generates
 * accessors, equals, hashCode and toString.
 */
package com.appdynamics.ua.controller.rest.groups;

import com.google.common.base.Optional;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A group of universal agents.
 */
@Data
@NoArgsConstructor
public class UaGroupDto {

    private String name;
    private Optional<String> comments;

    public UaGroupDto(String name, Optional<String> comments) {
        this.name = name;
        this.comments = comments;
    }
}

/*
 * Pairs an entity id with its name; only the constructor sets them, since the class has getters
 * but no setters.
 */
package com.appdynamics.controller.api.metadata.dto;

public class EntitySummaryDto {
    private long id;
    private String name;

    public EntitySummaryDto() {
    }

    public EntitySummaryDto(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

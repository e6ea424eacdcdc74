/*
 * Describes an entity type by string id, display name and EntityType constant, plus a list of
 * measurement types. The id, name and type come only from the constructor. The measurement types
 * list is set separately and stays null until then.
 */
package com.appdynamics.controller.api.metadata.dto;

import com.fenvetra.ee.controller.api.constants.EntityType;
import java.util.List;

public class EntityTypeDto {
    private List<MeasurementTypeDto> measurementTypes;
    private String id;
    private String name;
    private EntityType type;

    public EntityTypeDto() {
    }

    public EntityTypeDto(String id, String name, EntityType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public List<MeasurementTypeDto> getMeasurementTypes() {
        return measurementTypes;
    }

    public void setMeasurementTypes(List<MeasurementTypeDto> measurementTypes) {
        this.measurementTypes = measurementTypes;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public EntityType getType() {
        return type;
    }
}

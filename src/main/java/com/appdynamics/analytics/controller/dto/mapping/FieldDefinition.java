/*
 * Describes one mapped field: its name, value type and category, whether sorting and aggregations
 * are allowed, whether it is hidden or soft-deleted, and the list of parent fields it sits under.
 * Lombok @Data generates the getters, setters, equals, hashCode and toString over all of these
 * fields.
 */
package com.appdynamics.analytics.controller.dto.mapping;

import java.beans.ConstructorProperties;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FieldDefinition {

    @NotNull
    private String fieldName;
    private FieldType fieldType;
    private FieldCategory category;
    private boolean sortingAllowed;
    private boolean aggregationsAllowed;
    private boolean hidden;
    /**
     * The seven-argument constructor never sets this field, so it stays false there.
     */
    private boolean softDeleted = false;
    @NotNull
    List<FieldInfo> parents;

    public FieldDefinition(String fieldName, FieldType fieldType, FieldCategory category, boolean sortingAllowed, boolean aggregationsAllowed, boolean hidden, List<FieldInfo> parents) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.category = category;
        this.sortingAllowed = sortingAllowed;
        this.aggregationsAllowed = aggregationsAllowed;
        this.hidden = hidden;
        this.parents = parents;
    }

    public FieldDefinition() {
    }

    /**
     * The property names bind the parameters by position, so tools that read ConstructorProperties
     * can build the object by name, including softDeleted.
     */
    @ConstructorProperties({"fieldName", "fieldType", "category", "sortingAllowed", "aggregationsAllowed", "hidden", "softDeleted", "parents"})
    public FieldDefinition(String fieldName, FieldType fieldType, FieldCategory category, boolean sortingAllowed, boolean aggregationsAllowed, boolean hidden, boolean softDeleted, List<FieldInfo> parents) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.category = category;
        this.sortingAllowed = sortingAllowed;
        this.aggregationsAllowed = aggregationsAllowed;
        this.hidden = hidden;
        this.softDeleted = softDeleted;
        this.parents = parents;
    }
}

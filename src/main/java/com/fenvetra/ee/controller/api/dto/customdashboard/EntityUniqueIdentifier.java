/*
 * Carries what is needed to find an entity again by value: an application, an optional scoping
 * entity with its type, and the target entity with its type and subtype, each given by a nullable
 * id and a name. Every accessor only reads or writes its own field. Nothing here checks that an id
 * or a name is present, or that an id and a name agree, so resolving them is left to the callers.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.io.Serializable;

/**
 * Names an entity in a way that survives export and import: its application (by id or name), an optional scoping entity, and the entity itself (by id or name).
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EntityUniqueIdentifier implements Serializable {
    /**
     * Fixed serialization version; changing it stops instances serialized under the old value from
     * being read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Ids are boxed Longs, so an entity can be given by name alone with its id left null.
     */
    private Long applicationId;
    private String applicationName;
    /**
     * Nothing ties the three scoped fields together, so a scoped type may be set while both its id
     * and its name are null.
     */
    private EntityType scopedEntityType;
    private Long scopedEntityId;
    private String scopedEntityName;
    private EntityType entityType;
    /**
     * Free-form text that refines entityType; no allowed values are defined in this class.
     */
    private String subtype;
    private Long entityId;
    private String entityName;

    public Long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Long applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public EntityType getScopedEntityType() {
        return scopedEntityType;
    }

    public void setScopedEntityType(EntityType scopedEntityType) {
        this.scopedEntityType = scopedEntityType;
    }

    public Long getScopedEntityId() {
        return scopedEntityId;
    }

    public void setScopedEntityId(Long scopedEntityId) {
        this.scopedEntityId = scopedEntityId;
    }

    public String getScopedEntityName() {
        return scopedEntityName;
    }

    public void setScopedEntityName(String scopedEntityName) {
        this.scopedEntityName = scopedEntityName;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}

/*
 * Plain bean that names an entity in exported JSON by readable values instead of numeric keys: an
 * application name, an entity type and name, a second scoping type and name pair, and a subtype
 * string. Lists of it make up the related and specific entity match criteria, and Jackson reads
 * and writes it through its getters and setters.
 */
package com.fenvetra.ee.controller.importexport.model.shared;

import com.fenvetra.ee.controller.api.constants.EntityType;

public class EntityUniqueIdentifierTemplate {

    /**
     * No field is validated or defaulted; any may stay null when absent from the JSON.
     */
    private String applicationName;
    private EntityType entityType;
    private String entityName;
    private EntityType scopingEntityType;
    private String scopingEntityName;
    private String subtype;

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public EntityType getScopingEntityType() {
        return scopingEntityType;
    }

    public void setScopingEntityType(EntityType scopingEntityType) {
        this.scopingEntityType = scopingEntityType;
    }

    public String getScopingEntityName() {
        return scopingEntityName;
    }

    public void setScopingEntityName(String scopingEntityName) {
        this.scopingEntityName = scopingEntityName;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }
}

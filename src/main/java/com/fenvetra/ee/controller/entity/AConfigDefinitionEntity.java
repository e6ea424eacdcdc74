/*
 * Stores a reference to a config entity as two columns, the type as a string and a numeric id, and
 * rebuilds an EntityDefinition from them when read. setEntityDefinition checks the passed
 * definition and splits it across the two private setters. getConfigEntityType parses the stored
 * string back into an EntityType with Enums.getIfPresent, which gives absent when no constant
 * matches. DTO conversion is not supported at this level and throws UnsupportedOperationException.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;

/**
* Intermediate abstract class for entities that refer to a config entity by type and id.
* doFromDTO and doToDTO are not supported here and throw UnsupportedOperationException.
* It provides reusable helpers such as the setter/getter for the referenced config entity.
* 
* @param <T>
*/
@MappedSuperclass
public abstract class AConfigDefinitionEntity<T extends APersistentObject> extends AEntity<T> {

    /**
     * Holds the toString of the EntityType; it is parsed back by getConfigEntityType.
     */
    @Column(name = "config_entity_type", nullable = false)
    private String configEntityType;

    @Column(name = "config_entity_id", nullable = false)
    private long configEntityId;

    public void setEntityDefinition(IEntityDefinition entityDefinition) {
        if (entityDefinition == null) {
            throw new IllegalArgumentException("Entity definition is not specified");
        }
        setConfigEntityType(entityDefinition.getEntityType());
        setConfigEntityId(entityDefinition.getEntityId());
    }

    private void setConfigEntityType(EntityType type) {
        if (type == null) {
            throw new IllegalArgumentException("Config Entity type is not specified");
        }
        this.configEntityType = type.toString();
    }

    /**
     * Ids below 1 are rejected, so 0 or -5 throw IllegalArgumentException.
     */
    private void setConfigEntityId(long id) {
        if (id < 1) {
            throw new IllegalArgumentException("Illegal Config entity id : " + id + " is specified");
        }
        this.configEntityId = id;
    }

    public EntityDefinition getEntityDefinition() {
        // get() on an absent Optional throws IllegalStateException, so this fails when the stored
        // type matches no EntityType constant.
        return new EntityDefinition(getConfigEntityType().get(), this.configEntityId);
    }
    
    public Optional<EntityType> getConfigEntityType() {
        return Enums.getIfPresent(EntityType.class, this.configEntityType);
    }

    @Override
    protected void doFromDTO(T dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected T doToDTO() {
        throw new UnsupportedOperationException();
    }

    /**
     * A null collection gives EMPTY_ARRAY. The array is sized to the whole collection, and
     * entities whose type is absent are skipped without shifting later entries, so their slots
     * stay null at the end: three entities with one unknown type give [def, def, null].
     */
    public static EntityDefinition[] getAsEntityDefinitions(Collection<? extends AConfigDefinitionEntity> entities) {
        if (entities == null) {
            return EntityDefinition.EMPTY_ARRAY;
        }

        EntityDefinition[] defs = new EntityDefinition[entities.size()];
        int i = 0;
        for (AConfigDefinitionEntity entity : entities) {
            if (!entity.getConfigEntityType().isPresent()) {
                continue;
            }
            defs[i++] = entity.getEntityDefinition();
        }

        return defs;
    }

}

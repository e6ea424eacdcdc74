/*
 * Maps a row of the entity_log_level table to an entity type, an entity id and a log level, and
 * converts it to and from the EntityLogLevel object; the id comes from JPA on persist, never from
 * the conversion.
 */
package com.fenvetra.ee.controller.beans.logging.policy.engine.logger.persistence;

import com.appdynamics.alerting.logging.EntityLogLevel;
import com.appdynamics.alerting.logging.Level;
import com.fenvetra.ee.controller.api.constants.EntityType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * One row per entity whose context logging runs at its own level. EntityContextLoggerDbDao
 * reads and replaces all rows at once.
 */
@Entity
@Table(name = "entity_log_level")
public class EntityLogLevelEntity {

    /**
     * Ids come from the sequence table row whose seq_name is entity_log_level; with an allocation
     * size of 1, seq_value is read and bumped for each insert rather than a block of ids being
     * held.
     */
    @TableGenerator(name = "entity_log_level", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "entity_log_level", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "entity_log_level")
    private Long id;

    /**
     * Stored as the constant's name, so rows depend on enum names, not their order.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "entity_type", nullable = false)
    private EntityType entityType;

    @Column(name = "entity_id", nullable = false)
    private long entityId;

    @Enumerated(EnumType.STRING)
    @Column(name = "level", nullable = false)
    private Level level;

    public Long getId() {
        return id;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public EntityLogLevel toDTO() {
        return new EntityLogLevel(entityType, entityId, level);
    }

    /**
     * Copies type, entity id and level from the DTO and leaves the id as it was, so a new entity
     * gets one only when persisted.
     */
    public void fromDTO(EntityLogLevel dto, EntityManager entityManager) {
        setEntityType(dto.getEntityType());
        setEntityId(dto.getEntityId());
        setLevel(dto.getLevel());
    }
}

/*
 * Stores one entity reference found in a metric match criteria's expression, as an entity id and
 * an entity type name, in a child row of MetricMatchCriteriaEntity. The parent creates these rows
 * in its addEntityDefs handler. It reads them back as EntityDefinition objects for deduplication
 * and for getMetricExpressionEntityDefinitions, and the DTO conversions map the same two values.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

@Entity
@Table(name = "metric_match_criteria_entity_mapping")
public class MetricMatchCriteriaEntityDefinitionEntity extends AEntity<EntityDefinition> {
    private static final long serialVersionUID = 1L;

    @Id
    @TableGenerator(name = "metric_match_criteria_entity_mapping", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "metric_match_criteria_entity_mapping", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "metric_match_criteria_entity_mapping")
    private Long id;

    /**
     * Cache built by getEntityDefinition; not persisted.
     */
    @Transient
    private EntityDefinition entityDefinition;

    @Column(name = "entity_id", nullable = false)
    private Long entityId;

    /**
     * EntityType constant name, mapped back by getEntityType.
     */
    @Column(name = "entity_type", nullable = false)
    private String entityType;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "metric_match_criteria_id", nullable = false)
    private MetricMatchCriteriaEntity metricMatchCriteria;

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Built once from the stored id and type and then cached; a type name that is not an
     * EntityType constant yields a definition with a null type. The parent compares these values
     * through its uniqueEntityDefs set.
     */
    public EntityDefinition getEntityDefinition() {
        if (this.entityDefinition == null) {
            this.entityDefinition = new EntityDefinition(getEntityType().orNull(), getEntityId().longValue());
        }
        return this.entityDefinition;
    }

    public Long getEntityId() {
        return this.entityId;
    }

    public void setEntityId(Long entityId) {
        if (entityId == null) {
            throw new IllegalArgumentException("entity id is not specified");
        }
        this.entityId = entityId;
    }

    public Optional<EntityType> getEntityType() {
        // Guava's Enums.getIfPresent returns absent instead of throwing when the stored name is
        // not an EntityType constant.
        return Enums.getIfPresent(EntityType.class, this.entityType);
    }

    public void setEntityType(String entityType) {
        if (entityType == null) {
            throw new IllegalArgumentException("entity type is not specified");
        }
        this.entityType = entityType;
    }

    public MetricMatchCriteriaEntity getMetricMatchCriteria() {
        return this.metricMatchCriteria;
    }

    public void setMetricMatchCriteria(MetricMatchCriteriaEntity metricMatchCriteria) {
        this.metricMatchCriteria = metricMatchCriteria;
    }

    @Override
    protected void doFromDTO(EntityDefinition dto, EntityManager entityManager, @SuppressWarnings("rawtypes") Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // setEntityId rejects a null id with IllegalArgumentException.
        setEntityId(dto.getEntityId());
        setEntityType(dto.getEntityType().toString());
    }

    @Override
    protected EntityDefinition doToDTO() {
        // A stored type name that is not an EntityType constant gives a DTO with a null type.
        EntityDefinition dto = new EntityDefinition();
        dto.setId(getId());
        dto.setEntityId(getEntityId());
        dto.setEntityType(getEntityType().orNull());
        return dto;
    }
}

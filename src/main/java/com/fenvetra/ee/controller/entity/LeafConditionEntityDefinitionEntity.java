/*
 * Persists one entity reference attached to a policy leaf condition: a numeric entity id plus a
 * type kept as the enum constant's name. It converts to and from the EntityDefinition DTO through
 * the AEntity hooks. The type is read back with Guava's Enums.getIfPresent, so a stored name that
 * matches no EntityType constant yields an absent value instead of an exception. The link to the
 * leaf condition is not touched by either conversion and must be set separately.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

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

@Entity
@Table(name="leaf_condition_entity_mapping")
public class LeafConditionEntityDefinitionEntity extends AEntity<EntityDefinition>
{
    private static final long serialVersionUID = 1L;

    /**
     * Ids come from the shared sequence table row keyed by this table's name, and allocationSize 1
     * takes one value per insert.
     */
    @Id	@GeneratedValue(strategy=GenerationType.TABLE, generator="leaf_condition_entity_mapping")
    @TableGenerator(name="leaf_condition_entity_mapping", table="sequence", pkColumnName="seq_name", valueColumnName="seq_value", pkColumnValue="leaf_condition_entity_mapping", allocationSize=1)
    private Long id;

    @Column(name = "entity_id", nullable = true)
    private Long entityId;

    @Column(name = "entity_type", nullable = true)
    private String entityType;

    /**
     * Lazy owning side of the link. leaf_condition_id is not nullable, so a leaf condition must be
     * set before the row is flushed, and neither DTO conversion sets it.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "leaf_condition_id", nullable = false)
    private PolicyLeafConditionEntity leafCondition;


    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    public Long getEntityId()
    {
        return entityId;
    }

    public void setEntityId(Long entityId)
    {
        this.entityId = entityId;
    }

    /**
     * Returns absent when the stored string matches no EntityType constant, for example a name no
     * longer present in the enum.
     */
    public Optional<EntityType> getEntityType()
    {
        return Enums.getIfPresent(EntityType.class, this.entityType);
    }

    public void setEntityType(String entityType)
    {
        this.entityType = entityType;
    }


    public PolicyLeafConditionEntity getLeafCondition() {
        return leafCondition;
    }

    public void setLeafCondition(PolicyLeafConditionEntity leafCondition) {
        this.leafCondition = leafCondition;
    }

    @Override
    protected void doFromDTO(EntityDefinition dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        this.entityId = dto.getEntityId();
        // The DTO must carry a type, because toString is called on it directly. The stored value
        // is that result, which is later matched against constant names.
        this.entityType = dto.getEntityType().toString();
    }

    @Override
    protected EntityDefinition doToDTO()
    {
        EntityDefinition dto = new EntityDefinition();
        dto.setId(this.getId());
        dto.setEntityId(entityId);
        // An unrecognised stored name becomes a null type in the DTO, so converting never fails on
        // it.
        dto.setEntityType( Enums.getIfPresent(EntityType.class, this.entityType).orNull() );
        dto.setVersion(getVersion());

        return dto;
    }
}

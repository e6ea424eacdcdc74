/*
 * A policy match criterion that names one specific affected entity, stored as a type name and an
 * id in its own joined table beneath APolicyAffectedMatchCriteriaEntity. doFromDTO lets the parent
 * copy its part first. setAffectedEntity then checks that the referenced application, component,
 * business transaction or registered component node exists and belongs to getApplication().
 * populate rebuilds an EntityDefinition from the stored type string, which getEntityType resolves
 * back to an EntityType.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.OtherAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

/**
 * Rows join to the parent table on id, and the discriminator value other_affected_match_criteria
 * marks this subtype.
 */
@Entity
@DiscriminatorValue("other_affected_match_criteria")
@Table(name = "other_affected_match_criteria")
@PrimaryKeyJoinColumn(name = "id")
public class OtherAffectedEntityMatchCriteriaEntity extends APolicyAffectedMatchCriteriaEntity<OtherAffectedEntityMatchCriteria> {

    /**
     * Holds the textual form of an EntityType, which getEntityType parses back by constant name.
     */
    @Column(name = "affected_entity_type", nullable = false)
    private String affectedEntityType;

    @Column(name = "affected_entity_id", nullable = false)
    private long affectedEntityId;

    @Override
    protected void populate(OtherAffectedEntityMatchCriteria dto) {
        super.populate(dto);
        dto.setId(getId());
        // If the stored string no longer names an EntityType constant, orNull yields a null type
        // in the definition.
        dto.setAffectedEntity(new EntityDefinition(getEntityType().orNull(), affectedEntityId));
    }

    @Override
    protected void doFromDTO(OtherAffectedEntityMatchCriteria dto,
                             EntityManager entityManager,
                             Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // The parent copy runs first; setAffectedEntity then compares each target against
        // getApplication().
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        setAffectedEntity(dto.getAffectedEntity(), entityManager);
    }

    /**
     * @param entity        the entity to set
     */
    private void setAffectedEntity(EntityDefinition entity, EntityManager entityMgr) {
        if (entity == null) {
            throw new IllegalArgumentException("Affected entity is not specified");
        }
        // The text is later parsed with Enums.getIfPresent. If it does not match a constant name,
        // getEntityType returns absent, and the switch on a null type throws NullPointerException.
        affectedEntityType = entity.getEntityType() == null ? null : entity.getEntityType().toString();
        if(affectedEntityType==null) {
        	throw new IllegalArgumentException("Affected entity type is not specified");
        }
        // Both fields are assigned before validation, so a rejected target still leaves its type
        // and id stored in this object.
        affectedEntityId = entity.getEntityId();
        EntityType type = getEntityType().orNull();
        switch(type) {
            case APPLICATION:
                ApplicationEntity application = entityMgr.find(ApplicationEntity.class, affectedEntityId);
                // A missing row makes find return null, which fails the equals test and raises the
                // same error as an application that does not match.
                if(!getApplication().equals(application)) {
                    throw new IllegalArgumentException("Invalid application id:" + affectedEntityId + " specified");
                } 
            break;
            case APPLICATION_COMPONENT:
                ApplicationComponentEntity component = entityMgr.find(ApplicationComponentEntity.class, affectedEntityId);
                if(component == null || !getApplication().equals(component.getApplication())) {
                    throw new IllegalArgumentException("Invalid application component id:" + affectedEntityId + " specified");
                }
            break;
            case BUSINESS_TRANSACTION:
                ABusinessTransactionEntity bt = entityMgr.find(ABusinessTransactionEntity.class, affectedEntityId);
                if(bt == null || !getApplication().equals(bt.getApplication())) {
                    throw new IllegalArgumentException("Invalid business transaction id:" + affectedEntityId + " specified");
                }
            break;
            case APPLICATION_COMPONENT_NODE:
                // A node must exist, must still be registered, and must belong to this criterion's
                // application through its component, in that order of checks.
                ApplicationComponentNodeEntity componentNode = entityMgr.find(ApplicationComponentNodeEntity.class, affectedEntityId);
                if(componentNode == null) {
                    throw new IllegalArgumentException("Invalid application component node id : " + affectedEntityId + " specified");
                }
                if(componentNode.isUnregistered()) {
                    throw new IllegalArgumentException("Cannot specify an unregistered  node id:" + affectedEntityId);
                }
                if(!getApplication().equals(componentNode.getComponent().getApplication())) {
                    throw new IllegalArgumentException("Invalid application component node id : " + affectedEntityId + " specified");
                }
            break;
            default:
                // Every other EntityType constant is refused.
                throw new IllegalArgumentException(affectedEntityType + " is not supported");
        }
        // Reached only after validation passes. The old value is always given as null, so events
        // never show the previous target.
        firePropertyChange("affectedEntityType", null, affectedEntityType);
        firePropertyChange("affectedEntityId", null, affectedEntityId);
    }

    public Optional<EntityType> getEntityType() {
        // Looks up the constant whose name equals the stored string, returning absent rather than
        // throwing when none matches.
        return Enums.getIfPresent(EntityType.class, affectedEntityType);
    }
}

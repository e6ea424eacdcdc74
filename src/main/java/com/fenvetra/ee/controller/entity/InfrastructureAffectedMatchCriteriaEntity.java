/*
 * Persists which infrastructure entities a policy affects: a type name stored as a string, plus
 * tiers or a node match criteria depending on that type. doFromDTO writes the type first and then
 * reads it back as an enum to decide which of the two to fill. populate copies whatever is present
 * back to the DTO. Because the type is kept as a raw string and converted on each read, an
 * unrecognized stored name surfaces as an absent Optional rather than an error.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.policies.InfrastructureAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.NodeMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

/**
 * Infrastructure affected entity match criteria.
 */
@Entity
@DiscriminatorValue(value="infrastructure_affected_match_criteria")
@Table(name="infrastructure_affected_match_criteria")
@PrimaryKeyJoinColumn(name="id")
public class InfrastructureAffectedMatchCriteriaEntity extends APolicyAffectedMatchCriteriaEntity<InfrastructureAffectedEntityMatchCriteria>
{

	private static final long serialVersionUID = 1L;

    /** Node match criteria */
    @OneToOne(cascade={CascadeType.ALL}, fetch=FetchType.LAZY)
    @JoinColumn(name="node_match_criteria_id")
    private NodeMatchCriteriaEntity nodeMatchCriteria;

    /** Type of the affected infrastructure entities */
    @Column(name="type", nullable=false)
    private String type;

    /**
     * Guava's Enums.getIfPresent matches the stored string exactly against constant names; a
     * string that names no constant yields an absent Optional.
     */
    public Optional<InfrastructureAffectedEntityMatchCriteriaType> getType()
    {
        return Enums.getIfPresent(InfrastructureAffectedEntityMatchCriteriaType.class, type);
    }

    @Override
    protected void populate(InfrastructureAffectedEntityMatchCriteria dto)
    {
        super.populate(dto);
        dto.setId(getId());
        // An unrecognized stored type reaches the DTO as null.
        dto.setType(getType().orNull());
        if(nodeMatchCriteria != null)
            dto.setNodeMatchCriteria(nodeMatchCriteria.toDTO());
        if(getComponentMatchCriteria() != null)
            dto.setComponentMatchCriteria(getComponentMatchCriteria().toDTO());
        // Component ids are copied for every type, not only for SPECIFIC_TIERS.
        dto.setComponentIds(AEntity.getIds(getComponents()));
    }

    @Override
    protected void doFromDTO(InfrastructureAffectedEntityMatchCriteria dto, final EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        this.setType(dto.getType().toString());
        // setType has to run first, because these checks read the type back through getType. Tiers
        // are set only for SPECIFIC_TIERS and node criteria only for NODES, so any other type
        // leaves both untouched.
        if(this.getType().orNull() == InfrastructureAffectedEntityMatchCriteriaType.SPECIFIC_TIERS)
            this.setComponents(entityManager, dto.getComponentIds());
        if(this.getType().orNull() == InfrastructureAffectedEntityMatchCriteriaType.NODES)
            setNodeMatchCriteria(dto, entityManager);
    }

    public NodeMatchCriteriaEntity getNodeMatchCriteria()
    {
        return nodeMatchCriteria;
    }

    public void setNodeMatchCriteria(NodeMatchCriteriaEntity nodeMatchCriteria)
    {
        // The argument must not be null, since its property changes are read before assignment;
        // the old value is reported as null rather than as the previous criteria.
        this.firePropertyChange("nodeMatchCriteria", null, nodeMatchCriteria.getPropertyChanges());
        this.nodeMatchCriteria = nodeMatchCriteria;
    }

    public void setType(String type)
    {
        // Only null is rejected; any other string is stored, even one that getType later cannot
        // map to a constant.
        if(type == null)
            throw new IllegalArgumentException("Infrastructure match criteria type is not specified");
        this.firePropertyChange("type", this.type, type);
        this.type = type;
    }

    private void setNodeMatchCriteria(InfrastructureAffectedEntityMatchCriteria dto, EntityManager entityManager) throws IllegalObjectStateException
    {
        NodeMatchCriteria nodeMatchCriteria = dto.getNodeMatchCriteria();
        if(nodeMatchCriteria == null)
            throw new IllegalObjectStateException("NodeMatchCriteriaEntity cannot be null");
        // A fresh entity is built on each call and replaces any existing node criteria. It takes
        // this criteria's application before being filled from the DTO.
        NodeMatchCriteriaEntity entity = new NodeMatchCriteriaEntity();
        entity.setApplication(this.getApplication());
        entity.fromDTO(nodeMatchCriteria, entityManager);
        this.setNodeMatchCriteria(entity);
    }
}

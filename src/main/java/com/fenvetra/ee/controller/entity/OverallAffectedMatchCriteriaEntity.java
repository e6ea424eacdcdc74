/*
 * Maps a policy's affected-entity match criteria between its DTO and its persisted form, storing
 * the criteria type as a string column and reading it back as an enum constant. doFromDTO stores
 * the type first. Based on that type it then fills either the tier components or a child node
 * criteria entity, and populate copies the same fields back into a DTO. The setters report each
 * change through firePropertyChange before assigning, so the audit trail sees the old and new
 * values.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.policies.NodeMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;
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

@Entity
@DiscriminatorValue("overall_affected_match_criteria")
@Table(name = "overall_affected_match_criteria")

// Policy match criteria selecting the affected entities by type: specific tiers or nodes
@PrimaryKeyJoinColumn(name="id")
public class OverallAffectedMatchCriteriaEntity extends
		APolicyAffectedMatchCriteriaEntity<OverallAffectedEntityMatchCriteria> {

    private static final long serialVersionUID = 1L;

    /**
     * Owned child holding the node criteria; it is filled only for the NODES type and is saved or
     * removed together with this entity through the cascade.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "node_match_criteria_id")
    private NodeMatchCriteriaEntity nodeMatchCriteria;
    
    public OverallAffectedMatchCriteriaEntity()
    {
    	
    }

    /**
     * Enum constant name of the criteria type; setType accepts any non-null string, so a value
     * that names no constant is stored and later read back as absent.
     */
    @Column(name = "type", nullable = false)
    private String type;
    
    public Optional<InfrastructureAffectedEntityMatchCriteriaType> getType() {
        return Enums.getIfPresent(InfrastructureAffectedEntityMatchCriteriaType.class, this.type);
    }
    
    @Override
    protected void populate(OverallAffectedEntityMatchCriteria dto)
    {
    	super.populate(dto);
    	dto.setId(this.getId());
    	// A stored name with no matching constant gives the DTO a null type rather than throwing.
    	dto.setType(Enums.getIfPresent(InfrastructureAffectedEntityMatchCriteriaType.class, this.type).orNull());
    	if (nodeMatchCriteria != null) dto.setNodeMatchCriteria(this.nodeMatchCriteria.toDTO());
    	dto.setComponentIds(getIds(this.getComponents()));
    }
    
	@Override
    protected void doFromDTO(OverallAffectedEntityMatchCriteria dto,
            EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
	{
    	// The superclass conversion runs before the type is set, and the branches below read back
    	// the string just stored.
    	super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
    	this.setType(dto.getType().toString());
    	final InfrastructureAffectedEntityMatchCriteriaType internalType = Enums.getIfPresent(InfrastructureAffectedEntityMatchCriteriaType.class, this.type).orNull();
    	// Types other than these two fill neither the components nor the node criteria, leaving
    	// whatever the entity already held.
    	if (internalType == InfrastructureAffectedEntityMatchCriteriaType.SPECIFIC_TIERS) this.setComponents(entityManager, dto.getComponentIds());
    	if (internalType == InfrastructureAffectedEntityMatchCriteriaType.NODES) this.setNodeMatchCriteria(dto.getNodeMatchCriteria(), entityManager);
    }

	public NodeMatchCriteriaEntity getNodeMatchCriteria()
	{
		return nodeMatchCriteria;
	}

	public void setNodeMatchCriteria(NodeMatchCriteriaEntity matchCriteria)
	{
        // Passes the child's accumulated changes as the new value, with null as the old one, so
        // the child's audit events are recorded under this property; matchCriteria must not be
        // null because its changes are read before assignment.
        this.firePropertyChange("nodeMatchCriteria", null, matchCriteria.getPropertyChanges());
		this.nodeMatchCriteria = matchCriteria;
	}
	
	private void setNodeMatchCriteria(final NodeMatchCriteria nodeMatchCriteria, final EntityManager entityManager) throws IllegalObjectStateException {
    	if (nodeMatchCriteria == null)
    	{
    		throw new IllegalObjectStateException("NodeMatchCriteriaEntity cannot be null");
    	}
    	else
    	{
    		final NodeMatchCriteriaEntity entity = new NodeMatchCriteriaEntity();
    	    // The application is copied onto the child before its fields are read from the DTO, so
    	    // the child belongs to the same application as this criteria.
    	    entity.setApplication(this.getApplication());
    		entity.fromDTO(nodeMatchCriteria, entityManager);
    		this.setNodeMatchCriteria(entity);
    	}
	}

	public void setType(String type)
    {
    	if (type == null) {
            throw new IllegalArgumentException("Infrastructure match criteria type is not specified");
        }
        this.firePropertyChange("type", this.type, type);
        this.type = type;
    }
}

/*
 * Stores one execution criterion of a policy: an aggregation scope, made of a type from a fixed
 * set and an int value, plus a root condition tree, an optional expression and an aggregation
 * type. doFromDTO checks the scope type, rebuilds the condition tree as new entities with zeroed
 * DTO ids, and fills in a missing aggregation type from a boolean condition's operator. doToDTO
 * applies the same derivation when reading. The application is not persisted and is supplied by
 * the owning entity before conversion.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;
import com.fenvetra.ee.controller.api.dto.policies.EntityAggregationScope;
import com.fenvetra.ee.controller.api.dto.policies.HealthRuleConditionAggregationType;
import com.fenvetra.ee.controller.api.dto.policies.PolicyBooleanCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

@Entity
@Table(name="policy_execution_criteria")
public class PolicyExecutionCriteriaEntity extends APropertyChangeAuditingEntity<PolicyExecutionCriteria> {
    
	private static final long serialVersionUID = 1L;

	@TableGenerator(
	        name="policy_execution_criteria",
	        table="sequence",
	        pkColumnName="seq_name",
	        valueColumnName="seq_value",
	        pkColumnValue="policy_execution_criteria",
	        allocationSize=1
		)
	@Id
	@GeneratedValue(strategy=GenerationType.TABLE, generator="policy_execution_criteria")
	private Long id;
	
    /**
     * Root of the condition tree. Every cascade applies, and setCondition replaces it with a new
     * entity on each conversion from a DTO.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch=FetchType.LAZY)
    @JoinColumn(name="condition_id")
    private APolicyConditionEntity condition;
    
    /**
     * doFromDTO checks this against ALLOWED_TYPES through setType; setEntityAggregationScopeType
     * stores any value it is given.
     */
    @Column(name = "entity_aggregation_scope_type", nullable = false)
    private String entityAggregationScopeType;
    
    @Enumerated(EnumType.STRING)
    @Column(name = "condition_aggregation_type")
    private HealthRuleConditionAggregationType conditionAggregationType;

    @Column(name = "condition_expression")
    private String conditionExpression;
    
    /**
     * The four accepted scope types, built once in the static block and wrapped as unmodifiable.
     */
    private static Set<String> ALLOWED_TYPES;
    static {
    	Set<String> set = new HashSet<String>();
    	set.add(EntityAggregationScope.AGGREGATE);
    	set.add(EntityAggregationScope.ANY);
    	set.add(EntityAggregationScope.NUMBER);
    	set.add(EntityAggregationScope.PERCENTAGE);
    	ALLOWED_TYPES = Collections.unmodifiableSet(set);
    }
    
    @Column(name = "entity_aggregation_scope_value", nullable = true)
    private int entityAggregationScopeValue;
    
    /**
     * Not persisted; PolicyEntity sets it before calling fromDTO.
     */
    @Transient
    private ApplicationEntity application;

	public String getEntityAggregationScopeType() {
		return entityAggregationScopeType;
	}

	public void setEntityAggregationScopeType(String type) {
        this.firePropertyChange("entityAggregationScopeType", this.entityAggregationScopeType, type);
		this.entityAggregationScopeType = type;
	}

	public HealthRuleConditionAggregationType getConditionAggregationType() {
		return conditionAggregationType;
	}
	
	/**
	 * Unlike the scope setters, this and setConditionExpression fire no change event.
	 */
	public void setConditionAggregationType(HealthRuleConditionAggregationType conditionAggregationType) {
		this.conditionAggregationType = conditionAggregationType;
	}
	
	public String getConditionExpression() {
		return conditionExpression;
	}

	public void setConditionExpression(String conditionExpression) {
		this.conditionExpression = conditionExpression;
	}

	public void setApplication(ApplicationEntity application)
    {
        this.firePropertyChange("application", this.application == null ? null : this.application.getName(), application == null ? null : application.getName());
        this.application = application;
    }

	/**
	 * A null type also fails, because the HashSet returns false for contains(null), so the message
	 * then reads 'null'.
	 */
	private void setType(String type) 
	{
		if(!ALLOWED_TYPES.contains(type))
		{
			throw new IllegalArgumentException("Invalid aggregation scope type '" + type + "' is specified");
		}
        this.firePropertyChange("entityAggregationScopeType", this.entityAggregationScopeType, type);
		this.entityAggregationScopeType = type;
	}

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

	/**
	 * Expects a condition to be set, since it is converted without a null check. If both the
	 * aggregation type and the expression are null and the root is a PolicyBooleanCondition, the
	 * DTO gets a type derived from the operator; otherwise it gets the stored value, which may be
	 * null.
	 */
	@Override
	protected PolicyExecutionCriteria doToDTO() 
	{
		PolicyExecutionCriteria pec = new PolicyExecutionCriteria();
		pec.setCondition((APolicyCondition)this.condition.toDTO());
		pec.setEntityAggregationScope(getEntityAggregationScope());
		pec.setId(this.id);
		pec.setConditionExpression(getConditionExpression());
		if (null == getConditionAggregationType() && null == getConditionExpression() && pec.getCondition() instanceof PolicyBooleanCondition) {
			pec.setConditionAggregationType(HealthRuleConditionAggregationType.getHealthRuleConditionAggregationType(((PolicyBooleanCondition)pec.getCondition()).getOperator()));
		} else {
			pec.setConditionAggregationType(getConditionAggregationType());		
		}
		return pec;
	}

	/**
	 * Builds a new scope object from the two scope columns on each call.
	 */
	private EntityAggregationScope getEntityAggregationScope() {
		EntityAggregationScope eas = new EntityAggregationScope();
		eas.setType(this.entityAggregationScopeType);
		eas.setValue(this.entityAggregationScopeValue);
		return eas;
	}

	/**
	 * The scope goes first, so an invalid scope type throws before the condition tree is built.
	 */
	@Override
	protected void doFromDTO(PolicyExecutionCriteria dto,
			EntityManager entityManager,
			@SuppressWarnings("rawtypes") Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException 
	{
		setEntityAggregationScope(dto.getEntityAggregationScope());
		setCondition(dto.getCondition(), entityManager);
		setConditionExpression(dto.getConditionExpression());
		// For example, a DTO with no aggregation type, no expression and a boolean root condition
		// gets the type that matches the boolean operator; a DTO with an expression keeps its own
		// aggregation type, which may be null.
		if (null == dto.getConditionAggregationType() && null == dto.getConditionExpression() && dto.getCondition() instanceof PolicyBooleanCondition) {
			setConditionAggregationType(HealthRuleConditionAggregationType.getHealthRuleConditionAggregationType(((PolicyBooleanCondition)dto.getCondition()).getOperator()));
		} else {
			setConditionAggregationType(dto.getConditionAggregationType());
		}

		
	}

	private void setEntityAggregationScope(EntityAggregationScope entityAggregationScope) {
		setType(entityAggregationScope.getType());
		setEasValue(entityAggregationScope.getValue());		
	}

	public void setEasValue(int value) 
	{
        this.firePropertyChange("entityAggregationScopeValue", this.entityAggregationScopeValue, value);
		this.entityAggregationScopeValue = value;
	}
	
    /**
     * A null condition throws. Before replacing the child, its recorded changes are taken as the
     * old event value. A PolicyLeafCondition becomes a leaf entity, and any other condition
     * becomes a boolean entity.
     */
    private void setCondition(APolicyCondition condition, EntityManager entityManager) throws IllegalObjectStateException
    {
        if(condition == null)
        {
            throw new IllegalArgumentException("Policy condition is not specified");
        }
        Collection<PropertyChangeEvent> oldPropertyChanges = null;		
		if (this.condition != null) {
		    	oldPropertyChanges = this.condition.getPropertyChanges();
		}        
        
        // Zeroes the ids across the caller's DTO tree, so each node converts as a new row.
        clearIdsForConditions(condition);
        
        // Leaf condition/boolean condition
        if(condition instanceof PolicyLeafCondition)
        	this.condition = new PolicyLeafConditionEntity();
        else
        	this.condition = new PolicyBooleanConditionEntity();

        this.condition.fromDTO(condition, entityManager);

		Collection<PropertyChangeEvent> newPropertyChanges = null;		
		if (this.condition != null) {
		    	newPropertyChanges = this.condition.getPropertyChanges();
		}
		this.firePropertyChange("condition", oldPropertyChanges, newPropertyChanges);        
    }
    
    /**
     * Zero the ids of this condition and all its nested conditions
     * 
     * @param condition the root condition
     */
    private void clearIdsForConditions(APolicyCondition condition) 
    {
    	if (null == condition)
    		return;
    	
    	// reset the id of the condition to zero
    	condition.setId(0L);
    	
    	// Only boolean nodes have children; leaves end the recursion, and null children return at
    	// the top.
    	if(condition instanceof PolicyBooleanCondition) {
    		clearIdsForConditions(((PolicyBooleanCondition)condition).getCondition1());
    		clearIdsForConditions(((PolicyBooleanCondition)condition).getCondition2());
    	}
    }
	
    public APolicyConditionEntity getCondition()
    {
        return condition;
    }
    
}

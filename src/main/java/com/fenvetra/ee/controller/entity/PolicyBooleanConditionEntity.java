/*
 * Persists one node of a policy condition tree, which is a boolean operator joining a left and a
 * right sub-condition, each either another boolean node or a leaf. doFromDTO stores the operator,
 * builds a fresh entity for each side by recursing through fromDTO, then records its own changes
 * together with those of both children. doToDTO walks the same tree back into DTOs.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.BooleanOperator;
import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyBooleanCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("policy_boolean_condition")
@Table(name = "policy_boolean_condition")
public class PolicyBooleanConditionEntity extends APolicyConditionEntity<PolicyBooleanCondition> {

    private static final long serialVersionUID = 1L;

    /**
     * Every operation cascades to each side, so saving or deleting the root saves or deletes the
     * whole subtree.
     */
    @OneToOne(cascade = {CascadeType.ALL}, fetch = FetchType.LAZY)
    @JoinColumn(name = "condition1_id", nullable = false)
    private APolicyConditionEntity condition1;
    @OneToOne(cascade = {CascadeType.ALL}, fetch = FetchType.LAZY)
    @JoinColumn(name = "condition2_id", nullable = false)
    private APolicyConditionEntity condition2;
    /**
     * The operator is kept as its enum name, and doToDTO maps it back by that name.
     */
    @Column(name = "operator", nullable = false)
    private String operator;

    private void setCondition1(APolicyCondition condition1, EntityManager manager) throws IllegalObjectStateException {
        if (condition1 == null) {
            throw new IllegalArgumentException("Left hand condition is not specified");
        }

        // A new child entity replaces the previous one on each call instead of being updated in
        // place.
        if (condition1 instanceof PolicyBooleanCondition) {
            this.condition1 = new PolicyBooleanConditionEntity();
            this.condition1.fromDTO(condition1, manager);
        }
        if (condition1 instanceof PolicyLeafCondition) {
            this.condition1 = new PolicyLeafConditionEntity();
            this.condition1.fromDTO(condition1, manager);
        }
    }

    private void setCondition2(APolicyCondition condition2, EntityManager manager) throws IllegalObjectStateException {
        if (condition2 == null) {
            throw new IllegalArgumentException("Right hand condition is not specified");
        }

        if (condition2 instanceof PolicyBooleanCondition) {
            this.condition2 = new PolicyBooleanConditionEntity();
            this.condition2.fromDTO(condition2, manager);
        }
        if (condition2 instanceof PolicyLeafCondition) {
            this.condition2 = new PolicyLeafConditionEntity();
            this.condition2.fromDTO(condition2, manager);
        }
    }

    private void setOperator(String operator) {
        if (operator == null) {
            throw new IllegalArgumentException("Boolean operator is not specified");
        }
        // Null is rejected before the event fires, so the event always holds a non-null new
        // operator and the previous one.
        firePropertyChange("operator", this.operator, operator);
        this.operator = operator;
    }

    @Override
    protected PolicyBooleanCondition doToDTO() {
        PolicyBooleanCondition pbc = new PolicyBooleanCondition();
        // A stored name with no matching BooleanOperator constant yields a null operator instead
        // of an exception.
        pbc.setOperator(Enums.getIfPresent(BooleanOperator.class, operator).orNull());
        // Children convert recursively and depth-first, so in (a op b) op c the inner node builds
        // its two leaves before the outer node is filled.
        pbc.setCondition1((APolicyCondition) condition1.doToDTO());
        pbc.setCondition2((APolicyCondition) condition2.doToDTO());
        pbc.setId(getId());
        return pbc;
    }

    @Override
    protected void doFromDTO(PolicyBooleanCondition dto, EntityManager manager, Optional parent) throws IllegalObjectStateException {
        // The operator must be set first, and both children must exist before the changes are
        // gathered below, because getSubConditionChanges reads from each of them.
        this.setOperator(dto.getOperator().toString());
        this.setCondition1(dto.getCondition1(), manager);
        this.setCondition2(dto.getCondition2(), manager);

        // This replaces the node's recorded changes with its own events plus one event per child,
        // so auditing the root reaches every level.
        setPropertyChanges(getAllPropertyChanges());
    }

    private Collection<PropertyChangeEvent> getAllPropertyChanges() {

        Collection<PropertyChangeEvent> changesToAudit =
                new ArrayList<PropertyChangeEvent>();
        changesToAudit.addAll(getCurrentChanges());
        changesToAudit.addAll(getSubConditionChanges());

        return changesToAudit;
    }

    private Collection<PropertyChangeEvent> getCurrentChanges() {
        return getPropertyChanges();
    }

    private Collection<PropertyChangeEvent> getSubConditionChanges() {
        Collection<PropertyChangeEvent> changesToAudit =
                new ArrayList<PropertyChangeEvent>();
        // Each child's whole change collection becomes the new value of a single event, with a
        // null old value, so deeper trees nest collections inside events.
        changesToAudit.add(new PropertyChangeEvent(this, "condition1", null,
                condition1.getPropertyChanges()));
        changesToAudit.add(new PropertyChangeEvent(this, "condition2", null,
                condition2.getPropertyChanges()));
        return changesToAudit;
    }

    public APolicyConditionEntity getCondition1() {
        return condition1;
    }

    public APolicyConditionEntity getCondition2() {
        return condition2;
    }
}

/*
 * Holds the parameters row for a live activity and answers the base class's activity-type and
 * workflow queries by delegating to the linked ActivityEntity. setActivity must be called with a
 * fully populated activity before either getter runs, because both getters dereference the stored
 * link.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.ActivityType;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "activity_parameters")
public class DefaultActivityParametersEntity extends ADefaultActivityParametersEntity {

    private static final long serialVersionUID = 1L;

    @OneToOne(mappedBy = "activityParameters", fetch = FetchType.LAZY)
    private ActivityEntity activity;

    /**
     * Rejects an activity that lacks a workflow or a type up front, so the two getters below never
     * hand back null for them; a rejected call leaves the previous link in place.
     */
    public void setActivity(ActivityEntity activity) {
        if (activity == null) {
            throw new IllegalStateException("activity is not specified");
        }
        if (activity.getWorkflow() == null) {
            throw new IllegalStateException("workflow is not specified");
        }
        if (activity.getActivityType() == null) {
            throw new IllegalStateException("activity type is not specified");
        }
        this.activity = activity;
    }

    @Override
    protected final ActivityType getActivityType() {
        return activity.getActivityType();
    }

    @Override
    protected final AWorkflowEntity getWorkflow() {
        return activity.getWorkflow();
    }
}

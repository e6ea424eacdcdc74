/*
 * Maps the same activity_parameters table as the live variant, but links back to an
 * ActivitySnapshotEntity through that snapshot's activityParameters field. The base class's
 * activity-type and workflow queries are answered from the linked snapshot, so setActivity must
 * run first.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.ActivityType;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "activity_parameters")
public class DefaultActivitySnapshotParametersEntity extends ADefaultActivityParametersEntity {

    private static final long serialVersionUID = 1L;

    @OneToOne(mappedBy = "activityParameters", fetch = FetchType.LAZY)
    private ActivitySnapshotEntity activity;

    /**
     * Each check throws IllegalStateException before the field is touched, so a snapshot without a
     * workflow or type is never stored and the old link survives a failed call.
     */
    public void setActivity(ActivitySnapshotEntity activity) {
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

/*
 * Holds a boxed count of how often the milestone was reached. When no count is given it is null,
 * not 0.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap;

import java.io.Serializable;

public class AggregateMilestoneVertex implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long milestoneReachedCount;

    public Long getMilestoneReachedCount() {
        return milestoneReachedCount;
    }
}

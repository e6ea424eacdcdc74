/*
 * Describes one change to a business outcome definition: which milestone names were added, renamed
 * or deleted, the definition's name, its first milestone, and the two opt-prefixed names. Every
 * field has only a getter, so values arrive through deserialization or reflection.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome.audit;

import java.io.Serializable;

public class AuditRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private MilestoneNamesDiff milestoneNamesDiff;
    private String definitionName;
    private String firstMilestoneName;
    private String optPreviousFirstMilestoneName;
    private String optUpdatedLastMilestoneName;

    public MilestoneNamesDiff getMilestoneNamesDiff() {
        return milestoneNamesDiff;
    }

    public String getDefinitionName() {
        return definitionName;
    }

    public String getFirstMilestoneName() {
        return firstMilestoneName;
    }

    public String getOptPreviousFirstMilestoneName() {
        return optPreviousFirstMilestoneName;
    }

    public String getOptUpdatedLastMilestoneName() {
        return optUpdatedLastMilestoneName;
    }
}

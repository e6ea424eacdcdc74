/*
 * Lists how milestone names changed in a definition: names added, names deleted, and renames held
 * as a map. Only getters exist, so all three collections stay null unless deserialization fills
 * them.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome.audit;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class MilestoneNamesDiff implements Serializable {

    private static final long serialVersionUID = 1L;

    private Set<String> newMilestones;
    private Map<String, String> renamedMilestones;
    private Set<String> deletedMilestones;

    public Set<String> getNewMilestones() {
        return newMilestones;
    }

    public Map<String, String> getRenamedMilestones() {
        return renamedMilestones;
    }

    public Set<String> getDeletedMilestones() {
        return deletedMilestones;
    }
}

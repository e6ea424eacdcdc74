/*
 * Describes a business outcome definition while it is created or edited: its name and description,
 * its milestones, its user experience thresholds and its lifecycle state. The state can be read
 * but has no setter, so only deserialization gives it a value. The createdBy and lastModifiedBy
 * values can be set but cannot be read here.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import java.io.Serializable;
import java.util.List;

public class Definition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private List<Milestone> milestones;
    private UserExperienceConfig userExperienceConfig;
    private DefinitionState state;
    /**
     * Both are plain longs and read 0 until they are set.
     */
    private long createdBy;
    private long lastModifiedBy;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Milestone> getMilestones() {
        return milestones;
    }

    public void setMilestones(List<Milestone> milestones) {
        this.milestones = milestones;
    }

    public UserExperienceConfig getUserExperienceConfig() {
        return userExperienceConfig;
    }

    public void setUserExperienceConfig(UserExperienceConfig userExperienceConfig) {
        this.userExperienceConfig = userExperienceConfig;
    }

    public DefinitionState getState() {
        return state;
    }

    public void setCreatedBy(long createdBy) {
        this.createdBy = createdBy;
    }

    public void setLastModifiedBy(long lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }
}

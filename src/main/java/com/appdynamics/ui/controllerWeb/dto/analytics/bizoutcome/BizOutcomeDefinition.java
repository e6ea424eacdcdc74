/*
 * Mutable bean holding one business outcome definition: identity, descriptive text, a state
 * string, the ordered milestones and a user experience config, each set through its own setter
 * after the no-argument constructor. Nothing is checked or defaulted, so every reference field
 * stays null until it is set.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import java.util.List;

/**
 * A business outcome definition; state is one of BizOutcomeDefinitionStates.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BizOutcomeDefinition {

    private String id;
    private String name;
    private String description;
    /**
     * No check happens in setState; any string, including null, is stored as given.
     */
    private String state;
    /**
     * The list reference is stored and returned as is, with no copy, so changes made through
     * either reference show in both.
     */
    private List<BizOutcomeMilestone> milestones;
    private BizOutcomeUserExperienceConfig userExperienceConfig;

    public BizOutcomeDefinition() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<BizOutcomeMilestone> getMilestones() {
        return milestones;
    }

    public void setMilestones(List<BizOutcomeMilestone> milestones) {
        this.milestones = milestones;
    }

    public BizOutcomeUserExperienceConfig getUserExperienceConfig() {
        return userExperienceConfig;
    }

    public void setUserExperienceConfig(BizOutcomeUserExperienceConfig userExperienceConfig) {
        this.userExperienceConfig = userExperienceConfig;
    }
}

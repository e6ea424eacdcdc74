/*
 * A light business transaction record holding an id, display name, tier and a few descriptive
 * fields.
 */
package com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class UiSimpleBusinessTransaction {
    public long id;
    public String name;
    public String tier;
    public boolean isBackground;
    public String internalName;
    public String entryPointTypeString;


    /**
     * Leaves every field at its default value.
     */
    public UiSimpleBusinessTransaction() {
    }

    /**
     * Sets only id, name and tier. isBackground stays false, and internalName and
     * entryPointTypeString stay null.
     */
    public UiSimpleBusinessTransaction(long id, String name, String tier) {
        this.id = id;
        this.name = name;
        this.tier = tier;
    }
}

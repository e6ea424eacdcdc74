/*
 * One configured rule: a threshold, the entities it covers, and a name. enabled starts as true, so
 * a new rule is on unless turned off, while isDefault starts as false.
 */
package com.appdynamics.ui.api.eum.resourcePerformance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
@TSCodeGen(
        exclude = true
)
public class ViolationTypeConfigRule {
    public ViolationThreshold threshold;
    public boolean enabled = true;
    public boolean isDefault;
    public List<AffectedEntity> affectedEntities;
    public String name;
}

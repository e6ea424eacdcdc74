/*
 * Body for saving or resetting violation config: the application id, a ViolationConfig of rules,
 * the violation types concerned, and the entity kind the rules apply to.
 */
package com.appdynamics.ui.api.eum.resourcePerformance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
@TSCodeGen(
        exclude = true
)
public class EUMRTAConfigDataQuery {

    public long applicationId;
    public ViolationConfig violationConfig;
    public List<ViolationType> violationTypes;
    public AffectedEntityType affectedEntityType;

}

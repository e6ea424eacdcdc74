/*
 * Holds the rule list for resource timing violations; the list starts empty rather than null, so
 * code can add to or iterate it right after construction.
 */
package com.appdynamics.ui.api.eum.resourcePerformance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(
        exclude = true
)
public class ViolationConfig {
    public List<ViolationTypeConfigRule> affectedEntityConfigs = new ArrayList<>();
}

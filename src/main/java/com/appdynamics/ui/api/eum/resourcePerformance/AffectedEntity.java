/*
 * Names what a violation rule covers: an entity kind, a match value, and a MatchType that tells
 * how matchValue is applied.
 */
package com.appdynamics.ui.api.eum.resourcePerformance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(
        exclude = true
)
public class AffectedEntity {
    public AffectedEntityType affectedEntityType;
    public String matchValue;
    public MatchType matchType;
}

/*
 * Ways an AffectedEntity's matchValue can be applied: to everything, as a list, by prefix, suffix,
 * substring, equality, or regular expression.
 */
package com.appdynamics.ui.api.eum.resourcePerformance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(
        exclude = true
)
public enum MatchType {
    ALL,
    LIST,
    STARTS_WITH,
    ENDS_WITH,
    CONTAINS,
    EQUALS,
    REGEX
}

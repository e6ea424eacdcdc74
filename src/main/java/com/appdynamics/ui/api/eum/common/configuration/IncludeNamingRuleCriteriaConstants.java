/*
 * String constants for naming types, stored in the type and anchorType fields of
 * IncludeNamingRuleCriteria, whose defaults use FIRST_N_SEGMENTS.
 */
package com.appdynamics.ui.api.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TypeScriptConstantClass
@UiCodeGen
@TSCodeGen(exclude = true)
public class IncludeNamingRuleCriteriaConstants {
    public static final String FIRST_N_SEGMENTS = "FIRST_N_SEGMENTS";
    public static final String LAST_N_SEGMENTS = "LAST_N_SEGMENTS";
    public static final String SEGMENT_NUMBERS = "SEGMENT_NUMBERS";
    /**
     * Its string value is REGEX_GROUP, not the constant name REGEX_GROUPS; stored data carries the
     * value.
     */
    public static final String REGEX_GROUPS = "REGEX_GROUP";
    public static final String SHOW_FULL_DOMAIN = "SHOW_FULL_DOMAIN";
    public static final String SHOW_SUB_DOMAIN = "SHOW_SUB_DOMAIN";
}

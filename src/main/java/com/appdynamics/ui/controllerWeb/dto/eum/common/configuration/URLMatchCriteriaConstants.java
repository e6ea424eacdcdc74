/*
 * Declares the URL match criteria type names as string constants, each equal to its field name
 * without the TYPE_ prefix; for example, TYPE_STARTSWITH holds "STARTSWITH".
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * URL match criteria type constants, also generated for TypeScript.
 */
@TypeScriptConstantClass
@UiCodeGen
@TSCodeGen(exclude = true)
public class URLMatchCriteriaConstants {
    public static final String TYPE_STARTSWITH = "STARTSWITH";
    public static final String TYPE_ENDSWITH = "ENDSWITH";
    public static final String TYPE_CONTAINS = "CONTAINS";
    public static final String TYPE_EQUALS = "EQUALS";
    public static final String TYPE_REGEX = "REGEX";
    /**
     * INLIST and NOT_EMPTY follow the same naming rule as the types above.
     */
    public static final String TYPE_INLIST = "INLIST";
    public static final String TYPE_NOT_EMPTY = "NOT_EMPTY";
}

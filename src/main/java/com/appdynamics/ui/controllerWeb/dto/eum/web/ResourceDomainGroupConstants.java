/*
 * Defines three string constants for resource domain group types, each holding its own name as its
 * value.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Constants for types of resource domain groups.
 */
@TypeScriptConstantClass
@UiCodeGen
@TSCodeGen(exclude = true)
public class ResourceDomainGroupConstants {
    public static final String FIRST_PARTY = "FIRST_PARTY";
    public static final String THIRD_PARTY = "THIRD_PARTY";
    public static final String CDN = "CDN";
}

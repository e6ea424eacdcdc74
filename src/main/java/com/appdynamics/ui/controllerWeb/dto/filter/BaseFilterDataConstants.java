/*
 * Holds one shared string constant, JSON_TYPE_INFO_PROPERTY, so every reference uses identical
 * text.
 */
package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class BaseFilterDataConstants {

    public static final String JSON_TYPE_INFO_PROPERTY = "_classType";

}

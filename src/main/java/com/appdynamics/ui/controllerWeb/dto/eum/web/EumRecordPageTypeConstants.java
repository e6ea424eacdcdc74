/*
 * Defines string constants for EUM record page types, marked as a TypeScript constant class.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Page type constants for EUM records.
 */
@TypeScriptConstantClass
@UiCodeGen
@TSCodeGen(exclude = true)
public class EumRecordPageTypeConstants {
    public static final String BASE_PAGE = "BASE_PAGE";
    public static final String IFRAME = "IFRAME";
    /**
     * The name and the value differ here: AJAX_REQUEST holds "AJAX".
     */
    public static final String AJAX_REQUEST = "AJAX";
    public static final String VIRTUAL_PAGE = "VIRTUAL_PAGE";
}

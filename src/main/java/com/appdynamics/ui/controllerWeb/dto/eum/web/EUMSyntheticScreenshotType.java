/*
 * Four screenshot kinds, with UNKNOWN as the catch-all first constant.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
public enum EUMSyntheticScreenshotType {
    UNKNOWN, VISUALLY_COMPLETE, SESSION_RESULT, SCRIPT;
}

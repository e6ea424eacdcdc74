/*
 * Constraint kind stored in ConstraintDto: ALLOW_ALL or ALLOW_SELECTED.
 */
package com.appdynamics.platform.services.license.dto;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum ConstraintType {
    ALLOW_ALL, ALLOW_SELECTED
}

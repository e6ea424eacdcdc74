/*
 * Five availability outcomes of a synthetic job, generated for the UI but excluded from
 * TypeScript.
 */
package com.appdynamics.ui.api.eum.synthetic.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum JobAvailabilityStatus {

    OK,
    FAILED,
    WARNING,
    BROKEN,
    INTERNAL_ERROR
}

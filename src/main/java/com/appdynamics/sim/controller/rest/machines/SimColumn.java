/*
 * Defines two constants, HEALTH and HOST_ID, with no fields or methods.
 */
package com.appdynamics.sim.controller.rest.machines;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum SimColumn {
    HEALTH,
    HOST_ID,
}

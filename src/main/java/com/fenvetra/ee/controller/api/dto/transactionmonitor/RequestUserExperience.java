/*
 * Five user-experience categories, NORMAL through ERROR, whose ordinal values follow declaration
 * order.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum RequestUserExperience {
    NORMAL,
    SLOW,
    VERY_SLOW,
    STALL,
    ERROR
}

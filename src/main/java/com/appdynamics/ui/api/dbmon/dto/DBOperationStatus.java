package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * <b>Complete operation status for database UI operations.</b><br>
 * <p>
 * e.g. Grouping, un-grouping etc.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum DBOperationStatus
{
    /** Complete success. */
    SUCCESS,
    /** Partial success. */
    PARTIAL_SUCCESS,
    /** Complete failure. */
    FAILED
}

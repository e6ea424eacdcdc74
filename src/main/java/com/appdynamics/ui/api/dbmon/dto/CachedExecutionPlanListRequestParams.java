/*
 * Four public fields with no accessors and only the default constructor; callers set them
 * directly, and unset numbers stay zero.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class CachedExecutionPlanListRequestParams {
    public String queryHashCode;
    public long dbServerId;
    public long startTime;
    public long endTime;
}

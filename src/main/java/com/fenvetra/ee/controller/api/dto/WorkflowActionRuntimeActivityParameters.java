/*
 * Mutable bean pairing an activity id with its ActivityParameters; WorkflowAction holds an array
 * of these as its runtime activity parameters.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class WorkflowActionRuntimeActivityParameters extends APersistentObject {

    /**
     * Primitive long, so it reads 0 until setActivityId is called.
     */
    private long activityId;
    private ActivityParameters parameters;

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public ActivityParameters getParameters() {
        return parameters;
    }

    public void setParameters(ActivityParameters parameters) {
        this.parameters = parameters;
    }
}

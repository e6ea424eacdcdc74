/*
 * Plain holder that pairs an activity id with its ActivityParameters and contains no logic.
 * activityId is 0 and parameters is null until they are set.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class RuntimeActivityParameters {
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

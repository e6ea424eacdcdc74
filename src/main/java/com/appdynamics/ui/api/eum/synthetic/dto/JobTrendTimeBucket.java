/*
 * A time range given by start and end values as longs; the constructor stores them without any
 * checks.
 */
package com.appdynamics.ui.api.eum.synthetic.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class JobTrendTimeBucket {

    public long startTime;
    public long endTime;

    public JobTrendTimeBucket (long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}

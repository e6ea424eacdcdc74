package com.appdynamics.ui.api.eum.synthetic.dto;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * All fields default to 0 until set, and nothing here checks that startTime comes before endTime.
 */
@UiCodeGen
public class JobListRequestTimestamps {
    public long startTime;
    public long endTime;
    public long currentTime;
    public long monthStartTime; // current month start time
    public long weekStartTime; // current week start time
    public long utcOffset;

}

package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.api.eum.synthetic.dto.EumJobStatus;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Number of sessions of one synthetic schedule with one status in the time bucket starting at
 * timestamp (milliseconds, as text).
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSynthScheduleAvailabilityTrendData {

    public String scheduleId;
    public String timestamp;
    public EumJobStatus sessionStatus;
    public int count;
}

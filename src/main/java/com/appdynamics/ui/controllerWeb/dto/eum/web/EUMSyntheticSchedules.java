/*
 * Wraps an array of schedule configurations in one object; the array is null until setSchedules is
 * called and is stored and returned as given.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.eumcloud.synthetic.EUMCloudSynthScheduleConfig;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMSyntheticSchedules {

    private EUMCloudSynthScheduleConfig[] schedules;

    public EUMCloudSynthScheduleConfig[] getSchedules() {
        return schedules;
    }

    public void setSchedules(EUMCloudSynthScheduleConfig[] schedules) {
        this.schedules = schedules;
    }
}

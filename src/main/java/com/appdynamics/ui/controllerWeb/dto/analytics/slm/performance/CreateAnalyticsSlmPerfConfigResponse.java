/*
 * Carries a single string id through a plain getter and setter; the id stays null until the setter
 * is called.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class CreateAnalyticsSlmPerfConfigResponse {

    private String perfConfigId;

    public String getPerfConfigId() {
        return perfConfigId;
    }

    public void setPerfConfigId(String perfConfigId) {
        this.perfConfigId = perfConfigId;
    }
}

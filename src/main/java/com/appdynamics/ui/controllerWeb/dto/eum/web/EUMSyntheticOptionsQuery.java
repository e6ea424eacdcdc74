/*
 * Bean carrying one application id, filled after the no-argument constructor.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Query for the synthetic job options of an application.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSyntheticOptionsQuery {

    /**
     * Primitive long, so a request without the id yields 0 rather than null.
     */
    private long applicationId;

    public EUMSyntheticOptionsQuery() {
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }
}

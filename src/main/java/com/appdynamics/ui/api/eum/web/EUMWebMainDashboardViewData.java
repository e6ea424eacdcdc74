/*
 * A serializable view object whose only value is an application name, which stays null until a
 * setter call supplies it.
 */
package com.appdynamics.ui.api.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMWebMainDashboardViewData implements Serializable {

    private String applicationName = null;

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }
}

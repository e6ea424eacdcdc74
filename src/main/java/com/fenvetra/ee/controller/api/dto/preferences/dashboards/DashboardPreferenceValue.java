/*
 * Holds a saved dashboard as a plain serializable bean made of a configuration string and an
 * integer format version. Both are set and read through paired accessors with no checks. An unset
 * version reads as 0 and an unset config reads as null.
 */
package com.fenvetra.ee.controller.api.dto.preferences.dashboards;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.preferences.AUserPreferenceValue;

/**
 * A dashboard layout saved as a preference: its configuration string and the version of that format.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DashboardPreferenceValue extends AUserPreferenceValue {
    private static final long serialVersionUID = 1L;

    private int versionNumber;
    private String dashboardConfig;

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getDashboardConfig() {
        return dashboardConfig;
    }

    public void setDashboardConfig(String dashboardConfig) {
        this.dashboardConfig = dashboardConfig;
    }
}

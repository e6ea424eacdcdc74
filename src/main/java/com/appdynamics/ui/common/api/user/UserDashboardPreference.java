package com.appdynamics.ui.common.api.user;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A dashboard layout a user saves under a preference key: the key the layout is read back with
 * (getDashboardPreference), the preference name, the layout configuration and the version of its
 * format.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class UserDashboardPreference {

    private String dashboardPreferenceKey;
    private String name;
    private int versionNumber;
    private String dashboardConfig;

    public UserDashboardPreference() {
    }

    public String getDashboardPreferenceKey() {
        return dashboardPreferenceKey;
    }

    public void setDashboardPreferenceKey(String dashboardPreferenceKey) {
        this.dashboardPreferenceKey = dashboardPreferenceKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

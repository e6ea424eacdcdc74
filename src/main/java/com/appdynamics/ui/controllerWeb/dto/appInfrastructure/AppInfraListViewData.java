/*
 * Carries the data for one application infrastructure list view: component information, a set of
 * component names, a single ApplicationComponent and the rows to display. Rows are typed as the
 * base AppInfraListEntry, so the array can hold component rows, node rows or a mix of both. Every
 * field starts null and is filled only by its setter.
 */
package com.appdynamics.ui.controllerWeb.dto.appInfrastructure;

import com.appdynamics.ui.api.apm.app.ApplicationComponentInfo;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AppInfraListViewData {
    private ApplicationComponentInfo applicationComponentInfo;
    private String[] applicationComponentNames;
    private ApplicationComponent component;
    /**
     * Elements are base-typed, so a reader must check each element's class or entityType before
     * using component-only or node-only fields.
     */
    private AppInfraListEntry[] appInfraListEntries;

    public ApplicationComponentInfo getApplicationComponentInfo() {
        return applicationComponentInfo;
    }

    public void setApplicationComponentInfo(ApplicationComponentInfo applicationComponentInfo) {
        this.applicationComponentInfo = applicationComponentInfo;
    }

    public String[] getApplicationComponentNames() {
        return applicationComponentNames;
    }

    /**
     * The caller's array reference is stored as is, so later changes to that array show through
     * this object.
     */
    public void setApplicationComponentNames(String[] applicationComponentNames) {
        this.applicationComponentNames = applicationComponentNames;
    }

    public AppInfraListEntry[] getAppInfraListEntries() {
        return appInfraListEntries;
    }

    public void setAppInfraListEntries(AppInfraListEntry[] appInfraListEntries) {
        this.appInfraListEntries = appInfraListEntries;
    }

    public ApplicationComponent getComponent() {
        return component;
    }

    public void setComponent(ApplicationComponent component) {
        this.component = component;
    }
}

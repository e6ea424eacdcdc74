/*
 * Holds the scheduling state shared by synthetic schedule views: whether scheduling is on, a
 * status string, usage figures and the viewer's edit and delete rights, added to the application
 * view data from AAppViewData. All fields start at their Java defaults, false or null, until set.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.api.apm.app.AAppViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMSyntheticScheduleViewData extends AAppViewData {

    /**
     * Defaults to false, so a view built without calling the setter reports scheduling as off.
     */
    private boolean schedulingEnabled;

    private String schedulerStatus;

    /**
     * Subclasses may override the accessors and keep their own field, so this field is not always
     * the one callers read.
     */
    private EUMSyntheticUsage syntheticUsage;

    private boolean hasEditPermission;

    private boolean hasDeletePermission;

    public boolean isSchedulingEnabled() {
        return schedulingEnabled;
    }

    public void setSchedulingEnabled(boolean schedulingEnabled) {
        this.schedulingEnabled = schedulingEnabled;
    }

    public String getSchedulerStatus() {
        return schedulerStatus;
    }

    public void setSchedulerStatus(String schedulerStatus) {
        this.schedulerStatus = schedulerStatus;
    }

    public EUMSyntheticUsage getSyntheticUsage() {
        return syntheticUsage;
    }

    public void setSyntheticUsage(EUMSyntheticUsage syntheticUsage) {
        this.syntheticUsage = syntheticUsage;
    }

    /**
     * The is prefix followed by Has gives the JavaBeans property name hasEditPermission.
     */
    public boolean isHasEditPermission() {
        return hasEditPermission;
    }

    public void setHasEditPermission(boolean hasEditPermission) {
        this.hasEditPermission = hasEditPermission;
    }

    public boolean isHasDeletePermission() {
        return hasDeletePermission;
    }

    public void setHasDeletePermission(boolean hasDeletePermission) {
        this.hasDeletePermission = hasDeletePermission;
    }
}

/*
 * Groups applications of several kinds into one object; some kinds are held as arrays and others
 * as a single Application. Each field has a plain getter and setter, nothing is checked or copied,
 * and unset fields stay null.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AllApplications {
    /**
     * The setters store whatever they receive, so for these array fields a null and an empty array
     * remain distinct states.
     */
    private Application[] apmApplications;
    private Application[] eumWebApplications;
    /**
     * Single-application fields stay null when no application of that kind was set.
     */
    private Application dbMonApplication;
    private Application simApplication;
    private Application analyticsApplication;
    private Application[] mobileAppContainers;
    private Application[] iotApplications;
    private Application cloudMonitoringApplication;
    
    public Application[] getApmApplications() {
        return apmApplications;
    }
    /**
     * Setters store the given array itself, so the caller and this object share it.
     */
    public void setApmApplications(Application[] apmApplications) {
        this.apmApplications = apmApplications;
    }
    public Application[] getEumWebApplications() {
        return eumWebApplications;
    }
    public void setEumWebApplications(Application[] eumWebApplications) {
        this.eumWebApplications = eumWebApplications;
    }
    public Application getDbMonApplication() {
        return dbMonApplication;
    }
    public void setDbMonApplication(Application dbMonApplication) {
        this.dbMonApplication = dbMonApplication;
    }
    public Application getSimApplication() {
        return simApplication;
    }
    public void setSimApplication(Application simApplication) {
        this.simApplication = simApplication;
    }
    
    public Application getAnalyticsApplication() {
        return analyticsApplication;
    }
    public void setAnalyticsApplication(Application analyticsApplication) {
        this.analyticsApplication = analyticsApplication;
    }
    public Application[] getMobileAppContainers() {
        return mobileAppContainers;
    }
    public void setMobileAppContainers(Application[] mobileAppContainers) {
        this.mobileAppContainers = mobileAppContainers;
    }
    
    public Application[] getIotApplications() {
        return iotApplications;
    }
    public void setIotApplications(Application[] iotApplications) {
        this.iotApplications = iotApplications;
    }
    
    public Application getCloudMonitoringApplication() {
        return cloudMonitoringApplication;
    }
    public void setCloudMonitoringApplication(Application cloudMonitoringApplication) {
        this.cloudMonitoringApplication = cloudMonitoringApplication;
    }
}

/*
 * Mutable request bean describing one synthetic run; each field is set on its own, and none is
 * validated or derived here.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A one-off synthetic run: the page or script, browser, location and timeout.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSyntheticSnapshotQuery {

    /**
     * Primitive long, so a missing application id reads as 0.
     */
    private long applicationId;
    /**
     * url and script are separate fields, and nothing here requires exactly one of them, so both
     * or neither may be set.
     */
    private String url;
    private String script;
    private String browser;
    private String location;
    /**
     * Primitive int defaulting to 0 when unset; 0 and negative values are not rejected.
     */
    private int timeoutSeconds;

    public EUMSyntheticSnapshotQuery() {
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }
}

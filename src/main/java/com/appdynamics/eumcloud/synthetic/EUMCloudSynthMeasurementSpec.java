/*
 * Describes one synthetic measurement: the target url or script, the browser and location to run
 * it on, and a timeout in seconds. Each field has a getter, a setter and a chainable with method
 * that mutates this object and returns it. withTimeout is that with method for timeoutSeconds
 * despite its shorter name.
 */
package com.appdynamics.eumcloud.synthetic;

import com.appdynamics.eumcloud.dto.schema.OptionalField;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * JSON descriptor class for synthetic measurements.
 */
@UiCodeGen
public class EUMCloudSynthMeasurementSpec {

    @OptionalField
    private String url;

    @OptionalField
    private EUMCloudSynthScript script;

    private EUMCloudSynthBrowser browser;

    private EUMCloudSynthLocation location;

    /**
     * A primitive int, so a spec whose timeout was never set reports 0 rather than null.
     */
    private int timeoutSeconds;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public EUMCloudSynthMeasurementSpec withUrl(String value) {
        this.url = value;
        return this;
    }

    public EUMCloudSynthBrowser getBrowser() {
        return browser;

    }

    public void setBrowser(EUMCloudSynthBrowser browser) {
        this.browser = browser;
    }

    public EUMCloudSynthMeasurementSpec withBrowser(EUMCloudSynthBrowser value){
        this.browser = value;
        return this;
    }

    public EUMCloudSynthLocation getLocation() {
        return location;
    }

    public void setLocation(EUMCloudSynthLocation location) {
        this.location = location;
    }

    public EUMCloudSynthMeasurementSpec withLocation(EUMCloudSynthLocation value){
        this.location = value;
        return this;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public EUMCloudSynthMeasurementSpec withTimeout(int timeout) {
        this.timeoutSeconds = timeout;
        return this;
    }

    public EUMCloudSynthScript getScript() {
        return script;
    }

    public void setScript(EUMCloudSynthScript script) {
        this.script = script;
    }

    /**
     * Stores the given script object itself, unlike the String overload below, which always builds
     * a new one.
     */
    public EUMCloudSynthMeasurementSpec withScript(EUMCloudSynthScript script) {
        this.script = script;
        return this;
    }

    /**
     * Sets the script from its text; null clears it.
     */
    public EUMCloudSynthMeasurementSpec withScript(String scriptText) {
        if (scriptText == null) {
            this.script = null;
        } else {
            // A fresh script object on each call leaves any script held before, possibly shared
            // with other specs, unchanged.
            EUMCloudSynthScript newScript = new EUMCloudSynthScript();
            newScript.setScript(scriptText);
            this.script = newScript;
        }
        return this;
    }

    @Override
    public String toString() {
        // The script is printed through its own toString inside quotes, so a null script shows as
        // script='null', and a null url likewise shows as url='null'.
        return "EUMCloudSynthMeasurementSpec{" +
            "url='" + url + '\'' +
            ", script='" + script + '\'' +
            ", browser=" + browser +
            ", location=" + location +
            ", timeoutSeconds=" + timeoutSeconds +
            '}';
    }

}

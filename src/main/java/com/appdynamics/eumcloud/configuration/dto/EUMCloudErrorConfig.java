/*
 * Holds error capture settings for a browser: two flags that switch JavaScript and Ajax request
 * error capture, a list of JavaScript error ignore rules, and ignore lists of string matches for
 * page names and URLs. Each field has a matching getter and setter, and a static factory gives an
 * instance with field defaults.
 */
package com.appdynamics.eumcloud.configuration.dto;

import java.io.Serializable;

public class EUMCloudErrorConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both capture flags start false, so a new instance has capture switched off until a setter
     * turns it on.
     */
    private boolean javaScriptErrorCaptureEnabled;
    private boolean ajaxRequestErrorCaptureEnabled;
    /**
     * The three arrays start null, not empty; callers that walk them must handle null.
     */
    private EUMCloudIgnoreJavaScriptErrorConfigRule[] ignoreJavaScriptErrorConfigRules;
    private EUMCloudStringMatch[] ignorePageNames;
    private EUMCloudStringMatch[] ignoreUrls;

    public boolean isJavaScriptErrorCaptureEnabled() {
        return javaScriptErrorCaptureEnabled;
    }

    public void setJavaScriptErrorCaptureEnabled(boolean javaScriptErrorCaptureEnabled) {
        this.javaScriptErrorCaptureEnabled = javaScriptErrorCaptureEnabled;
    }

    public boolean isAjaxRequestErrorCaptureEnabled() {
        return ajaxRequestErrorCaptureEnabled;
    }

    public void setAjaxRequestErrorCaptureEnabled(boolean ajaxRequestErrorCaptureEnabled) {
        this.ajaxRequestErrorCaptureEnabled = ajaxRequestErrorCaptureEnabled;
    }

    public EUMCloudIgnoreJavaScriptErrorConfigRule[] getIgnoreJavaScriptErrorConfigRules() {
        return ignoreJavaScriptErrorConfigRules;
    }

    /**
     * Stores the caller's array without copying it, so later changes to that array show up in this
     * config.
     */
    public void setIgnoreJavaScriptErrorConfigRules(EUMCloudIgnoreJavaScriptErrorConfigRule[] ignoreJavaScriptErrorConfigRules) {
        this.ignoreJavaScriptErrorConfigRules = ignoreJavaScriptErrorConfigRules;
    }

    public EUMCloudStringMatch[] getIgnorePageNames() {
        return ignorePageNames;
    }

    public void setIgnorePageNames(EUMCloudStringMatch[] ignorePageNames) {
        this.ignorePageNames = ignorePageNames;
    }

    public EUMCloudStringMatch[] getIgnoreUrls() {
        return ignoreUrls;
    }

    public void setIgnoreUrls(EUMCloudStringMatch[] ignoreUrls) {
        this.ignoreUrls = ignoreUrls;
    }


    /**
     * @return a new instance with the default settings
     */
    public static EUMCloudErrorConfig getDefaultErrorConfig() {
        // The default has both flags false and all three arrays null, so code that reads the
        // ignore lists from a default config must handle null rather than empty arrays.
        return new EUMCloudErrorConfig();
    }
}

/*
 * Holds the browser error detection settings. Two switches turn on capture of JavaScript errors
 * and of AJAX request errors. Three lists say which errors, page names and URLs to ignore. Every
 * member is a plain field with a getter and setter, with no checks, defaults or copying, so each
 * list may be null and is shared with whoever set it.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web.configuration;

import com.appdynamics.ui.api.eum.common.configuration.URLMatchCriteria;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude=true)
public class ErrorDetectionConfigData {
    /**
     * Primitive flags, so both read as false until they are set.
     */
    private boolean  javaScriptErrorCaptureEnabled;
    private boolean  ajaxRequestErrorCaptureEnabled;
    /**
     * Each entry combines a script name, a line number and an error message (see
     * IgnoreJavaScriptErrorConfigRule).
     */
    private List<IgnoreJavaScriptErrorConfigRule> ignoreJavaScriptErrorConfigRules;
    /**
     * Page names and URLs are matched with URLMatchCriteria, the same type the JavaScript error
     * rules use for script names and messages.
     */
    private List<URLMatchCriteria>    ignorePageNames;
    private List<URLMatchCriteria>    ignoreUrls;
    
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
    public List<IgnoreJavaScriptErrorConfigRule> getIgnoreJavaScriptErrorConfigRules() {
        return ignoreJavaScriptErrorConfigRules;
    }
    public void setIgnoreJavaScriptErrorConfigRules(List<IgnoreJavaScriptErrorConfigRule> ignoreJavaScriptErrorConfigRules) {
        this.ignoreJavaScriptErrorConfigRules = ignoreJavaScriptErrorConfigRules;
    }
    public List<URLMatchCriteria> getIgnorePageNames() {
        return ignorePageNames;
    }
    public void setIgnorePageNames(List<URLMatchCriteria> ignorePageNames) {
        this.ignorePageNames = ignorePageNames;
    }
    public List<URLMatchCriteria> getIgnoreUrls() {
        return ignoreUrls;
    }
    public void setIgnoreUrls(List<URLMatchCriteria> ignoreUrls) {
        this.ignoreUrls = ignoreUrls;
    }


}

/*
 * Adds the browser-only event policy and the chosen primary metric to the common settings data.
 * Both are plain fields with no checks or defaults.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web.configuration;

import com.appdynamics.ui.api.eum.web.WebPrimaryMetric;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.common.configuration.SettingsConfigData;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BrowserSettingsConfigData extends SettingsConfigData {

    /**
     * Stays null until it is set. No default policy is created here, so readers must handle a
     * missing policy.
     */
    private EventPolicyConfigData eventPolicy;
    private WebPrimaryMetric primaryMetricsName;
    
    public EventPolicyConfigData getEventPolicy() {
        return eventPolicy;
    }
    public void setEventPolicy(EventPolicyConfigData eventPolicy) {
        this.eventPolicy = eventPolicy;
    }
    
    public void setPrimaryMetricsName(WebPrimaryMetric name) {
        primaryMetricsName = name;
    }
    
    public WebPrimaryMetric getPrimaryMetricsName() {
        return this.primaryMetricsName;
    }
}

/*
 * Carries two usage-tracking URLs and an API key as public, mutable fields.
 */
package com.appdynamics.ui.common.api.account;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Urls and key used for usage tracking.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class UsageTrackingInfo {
    
    public String trackingUrl;
    public String identifyUrl;
    public String apiKey;
    
    /**
     * Assigns all three values as given, with no null or format check.
     */
    public UsageTrackingInfo(String trackingUrl, String identifyUrl, String apiKey) {
        this.trackingUrl = trackingUrl;
        this.identifyUrl = identifyUrl;
        this.apiKey = apiKey;
    }
}

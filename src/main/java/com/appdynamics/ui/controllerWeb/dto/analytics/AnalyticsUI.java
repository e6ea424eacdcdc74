package com.appdynamics.ui.controllerWeb.dto.analytics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Carries a response of the analytics event service (query result, schema, event types) to the UI
 * as the raw JSON text.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsUI {

    private String rawResponse;

    public AnalyticsUI() {
    }

    public AnalyticsUI(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }
}

/*
 * Carries six independent on/off flags for analytics features, each with a plain getter and setter
 * and no logic between them. Every flag is a primitive boolean, so a flag whose setter is never
 * called reads as false.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsFeatureStatus {
    /**
     * Primitive booleans cannot be null, so when only some setters are called the rest report
     * their feature as off; a reader cannot tell "off" apart from "never set".
     */
    private boolean relevantFieldsEnabled;
    private boolean adqlQueryChunkingEnabled;
    private boolean businessOutcomesFlowmapEnabled;
    private boolean decisionTreeAnalysisEnabled;
    private boolean analyticsTypeConversionEnabled;
    private boolean analyticsLandingPageEnabled;

    /**
     * The getters use the is- prefix, which bean-style serializers such as Jackson read as a
     * property named without it, for example relevantFieldsEnabled.
     */
    public boolean isRelevantFieldsEnabled() {
        return relevantFieldsEnabled;
    }

    public void setRelevantFieldsEnabled(boolean relevantFieldsEnabled) {
        this.relevantFieldsEnabled = relevantFieldsEnabled;
    }

    public boolean isAdqlQueryChunkingEnabled() {
        return adqlQueryChunkingEnabled;
    }

    public void setAdqlQueryChunkingEnabled(boolean adqlQueryChunkingEnabled) {
        this.adqlQueryChunkingEnabled = adqlQueryChunkingEnabled;
    }

    public boolean isBusinessOutcomesFlowmapEnabled() {
        return businessOutcomesFlowmapEnabled;
    }

    public void setBusinessOutcomesFlowmapEnabled(boolean businessOutcomesFlowmapEnabled) {
        this.businessOutcomesFlowmapEnabled = businessOutcomesFlowmapEnabled;
    }

    /**
     * These three pairs are written on one line each but behave exactly like the expanded
     * accessors above.
     */
    public boolean isDecisionTreeAnalysisEnabled() { return decisionTreeAnalysisEnabled; }

    public void setDecisionTreeAnalysisEnabled(boolean decisionTreeAnalysisEnabled) { this.decisionTreeAnalysisEnabled = decisionTreeAnalysisEnabled; }

    public boolean isAnalyticsTypeConversionEnabled() { return analyticsTypeConversionEnabled; }

    public void setAnalyticsTypeConversionEnabled(boolean analyticsTypeConversionEnabled) { this.analyticsTypeConversionEnabled = analyticsTypeConversionEnabled; }

    public boolean isAnalyticsLandingPageEnabled() { return analyticsLandingPageEnabled; }

    public void setAnalyticsLandingPageEnabled(boolean analyticsLandingPageEnabled) { this.analyticsLandingPageEnabled = analyticsLandingPageEnabled; }
}

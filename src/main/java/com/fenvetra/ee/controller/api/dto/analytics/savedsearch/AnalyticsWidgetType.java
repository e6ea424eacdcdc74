/*
 * Lists the eighteen widget types that AnalyticsSavedSearch stores as its visualization. Each
 * constant is built with a string identical to its own name and returns it from getWidgetType, so
 * for every constant that string equals name(). A new constant should keep that match.
 */
package com.fenvetra.ee.controller.api.dto.analytics.savedsearch;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public enum AnalyticsWidgetType {
    CANVAS("CANVAS"),
    COLUMN("COLUMN"),
    NUMERIC("NUMERIC"),
    PIE("PIE"),
    TABLE("TABLE"),
    TREEMAP("TREEMAP"),
    AREA("AREA"),
    LINE("LINE"),
    POINTS("POINTS"),
    HISTOGRAM("HISTOGRAM"),
    TIMELINE("TIMELINE"),
    PERCENTILE("PERCENTILE"),
    STREAM("STREAM"),
    GEO("GEO"),
    FUNNEL("FUNNEL"),
    COHORT("COHORT"),
    SLM("SLM"),
    BJ("BJ");

    private final String widgetType;

    AnalyticsWidgetType(String widgetType) {
        this.widgetType = widgetType;
    }

    public String getWidgetType() {
        return widgetType;
    }
}

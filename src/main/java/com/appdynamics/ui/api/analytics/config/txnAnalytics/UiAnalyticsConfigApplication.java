/*
 * Minimal JSON-bound pair of an application id and name.
 */
package com.appdynamics.ui.api.analytics.config.txnAnalytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class UiAnalyticsConfigApplication {
    public long appId;
    public String name;
}

/*
 * Request body for a copy call, pairing a source key with a destination key in public mutable
 * fields.
 */
package com.appdynamics.ui.api.analytics.config.logAnalytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.config.UiHierarchicalConfigKey;

@UiCodeGen
public class CopyAnalyticsHcRequestData {
    public UiHierarchicalConfigKey srcHcKey;
    public UiHierarchicalConfigKey destHcKey;
}

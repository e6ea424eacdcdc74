/*
 * Serializable holder for a log analytics config and a timestamp for the analytics config.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsConfig implements SingularitySerializable {
    private static final long serialVersionUID = 1L;

    /**
     * The field is spelled analyticsConfigTimestmap while its accessors use
     * analyticsConfigTimestamp. Java serialization matches fields by name, so renaming the field
     * would leave the value at 0 when reading data serialized earlier.
     */
    private long analyticsConfigTimestmap;
    private LogAnalyticsConfig logAnalyticsConfig;

    public long getAnalyticsConfigTimestamp() {
        return analyticsConfigTimestmap;
    }

    public void setAnalyticsConfigTimestamp(long analyticsConfigTimestamp)
    {
        this.analyticsConfigTimestmap = analyticsConfigTimestamp;
    }

    public LogAnalyticsConfig getLogAnalyticsConfig() {
        return logAnalyticsConfig;
    }

    public void setLogAnalyticsConfig(LogAnalyticsConfig logAnalyticsConfig)
    {
        this.logAnalyticsConfig = logAnalyticsConfig;
    }
}

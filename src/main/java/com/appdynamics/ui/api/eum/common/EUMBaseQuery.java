/*
 * Holds the application id and time range string shared by EUM queries, and EUMHistogramQuery
 * extends it to add histogram settings.
 */
package com.appdynamics.ui.api.eum.common;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMBaseQuery {
    private long applicationId;
    private String timeRangeString;

    /**
     * Lets serializers create the object and fill it through setters; until then applicationId is
     * 0 and timeRangeString is null.
     */
    public EUMBaseQuery() {
    }

    public EUMBaseQuery(long applicationId, String timeRangeString) {
        this.applicationId = applicationId;
        this.timeRangeString = timeRangeString;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public String getTimeRangeString() {
        return timeRangeString;
    }

    public void setTimeRangeString(String timeRangeString) {
        this.timeRangeString = timeRangeString;
    }
}

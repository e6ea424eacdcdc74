/*
 * Holds the crash report text for a crash group as a Jackson data object. It has one chained
 * setter and one JSON media type, application/vnd.appd.eum.crash.group.details+json;v=2.0.
 */
package com.appdynamics.eum.dto.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMCrashGroupDetails {
    public static final String MEDIA_TYPE = "application/vnd.appd.eum.crash.group.details";
    public static final String MEDIA_TYPE_JSON = MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_LATEST_VERSION = MEDIA_TYPE_JSON + ";v=2.0";

    public String crashReportText;

    public EUMCrashGroupDetails() {
    }

    public EUMCrashGroupDetails withCrashReportText(String crashReportText) {
        this.crashReportText = crashReportText;
        return this;
    }

    /**
     * Prints the whole report text without quotes, so a long report produces an equally long log
     * line.
     */
    @Override
    public String toString() {
        return "EUMCrashGroupDetails{" +
            "crashReportText=" + crashReportText +
            '}';
    }
}

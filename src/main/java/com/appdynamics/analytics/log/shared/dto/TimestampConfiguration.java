/*
 * Serializable settings for reading timestamps from log lines: a regex pattern, a time zone and a
 * duplicate-correction flag.
 */
package com.appdynamics.analytics.log.shared.dto;

import java.io.Serializable;

public class TimestampConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private String timestampRegexPattern;
    private String timeZone;
    /**
     * Defaults to false; all three values can be set but this class offers no getters.
     */
    private boolean correctDuplicateTimestamps;

    public void setTimestampRegexPattern(String timestampRegexPattern) {
        this.timestampRegexPattern = timestampRegexPattern;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setCorrectDuplicateTimestamps(boolean correctDuplicateTimestamps) {
        this.correctDuplicateTimestamps = correctDuplicateTimestamps;
    }
}

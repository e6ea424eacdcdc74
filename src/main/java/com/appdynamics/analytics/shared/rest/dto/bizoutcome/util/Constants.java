package com.appdynamics.analytics.shared.rest.dto.bizoutcome.util;

public final class Constants {

    private Constants() {
    }

    /**
     * How a user experience threshold value is read: STANDARD_DEVIATION means a number of
     * standard deviations above the baseline.
     */
    public enum UserExperienceThresholdType {
        STANDARD_DEVIATION
    }
}

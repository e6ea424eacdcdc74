/*
 * Holds three thresholds for a business journey milestone. Each is a UserExperienceThreshold made
 * of a type, a value and a duration with its TimeUnit. The class stores the three without
 * comparing them, so nothing here makes the very slow threshold exceed the slow one or the stall
 * threshold exceed the very slow one.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.util.Constants;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * Thresholds above which a business journey milestone counts as slow, very slow or stalled.
 */
public class UserExperienceConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private UserExperienceThreshold slowThreshold;
    private UserExperienceThreshold verySlowThreshold;
    /**
     * Any of the three may be null, which means that threshold was never set.
     */
    private UserExperienceThreshold stallThreshold;

    public UserExperienceThreshold getSlowThreshold() {
        return slowThreshold;
    }

    public void setSlowThreshold(UserExperienceThreshold slowThreshold) {
        this.slowThreshold = slowThreshold;
    }

    public UserExperienceThreshold getVerySlowThreshold() {
        return verySlowThreshold;
    }

    public void setVerySlowThreshold(UserExperienceThreshold verySlowThreshold) {
        this.verySlowThreshold = verySlowThreshold;
    }

    public UserExperienceThreshold getStallThreshold() {
        return stallThreshold;
    }

    public void setStallThreshold(UserExperienceThreshold stallThreshold) {
        this.stallThreshold = stallThreshold;
    }

    /**
     * A threshold value of the given type, or an absolute duration in durationUnit.
     */
    public static class UserExperienceThreshold implements Serializable {

        private static final long serialVersionUID = 1L;

        private Constants.UserExperienceThresholdType type;
        /**
         * With type STANDARD_DEVIATION, a value of 2 means two standard deviations above the
         * baseline. The type is null until it is set.
         */
        private long value;
        private int duration;
        /**
         * duration and durationUnit together give a length of time. For example, 5 with
         * TimeUnit.MINUTES is five minutes, and durationUnit.toMillis(duration) turns that into
         * 300000 ms. A null unit leaves the duration with no meaning.
         */
        private TimeUnit durationUnit;

        public Constants.UserExperienceThresholdType getType() {
            return type;
        }

        public void setType(Constants.UserExperienceThresholdType type) {
            this.type = type;
        }

        public long getValue() {
            return value;
        }

        public void setValue(long value) {
            this.value = value;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public TimeUnit getDurationUnit() {
            return durationUnit;
        }

        public void setDurationUnit(TimeUnit durationUnit) {
            this.durationUnit = durationUnit;
        }
    }
}

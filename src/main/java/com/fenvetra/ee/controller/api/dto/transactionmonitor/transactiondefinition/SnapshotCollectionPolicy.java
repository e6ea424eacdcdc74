/*
 * Holds the switches and settings for several independent ways of collecting snapshots: on SLA
 * violation, every N minutes, on every Nth occurrence, automatically by slow and error volume, and
 * on demand. getDefaultValue builds the standard starting policy, and validate checks the settings
 * only of collections that are switched on, plus the two percentage thresholds, which it checks
 * always. The setters accept any value, so a changed policy needs validate before it is relied on.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * When snapshots of business transactions are collected.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SnapshotCollectionPolicy implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Switches SLA violation collection; when true, validate requires both the duration and the
     * snapshot count below it to be positive.
     */
    private boolean collectSnapshotOnSLAViolationEnabled;
    private int onSLAViolationSnapshotCollectionDurationInMinutes;
    private int numberOfSnapshotsToCollectOnSLAViolation;
    /**
     * Neither validate nor getDefaultValue reads or sets this, so it stays false in the default
     * policy.
     */
    private boolean onWarningThresholdViolation;
    private boolean collectOutliersOnlyOnSLAViolation;
    /**
     * Not checked by validate, so 0 or negative values pass.
     */
    private int maxAttemptsForOutliersOnSLAViolation;
    private boolean collectSnapshotForEveryNMinutesEnabled;
    /**
     * Checked only while the every-N-minutes switch is on, and must then be above 0.
     */
    private int minuteFrequency;
    private boolean occuranceSnapshotCollectionEnabled;
    /**
     * Checked only while occurrence collection is on, and must then be at least 1.
     */
    private int nthOccurance;
    private boolean automaticCollectionEnabled;
    /**
     * Stored as a whole-number percentage, so a fraction such as 12.5 cannot be expressed.
     */
    private int automaticSlowVolumePercentageThreshold;
    private int automaticErrorVolumePercentageThreshold;
    /**
     * The on-demand fields are neither set by getDefaultValue nor checked by validate, so they
     * stay false and 0 in a default policy.
     */
    private boolean collectingOnDemandSnapshots;
    private int numberOfOnDemandSnapshotsToCollect;
    private int onDemandSnapshotCollectionDurationInMinutes;
    /**
     * Kept next to the full on-demand duration; nothing in this class counts it down or compares
     * the two.
     */
    private int onDemandSnapshotCollectionRemainingDurationInMinutes;

    public SnapshotCollectionPolicy() {
    }

    public boolean isCollectSnapshotOnSLAViolationEnabled() {
        return collectSnapshotOnSLAViolationEnabled;
    }

    public void setCollectSnapshotOnSLAViolationEnabled(boolean collectSnapshotOnSLAViolationEnabled) {
        this.collectSnapshotOnSLAViolationEnabled = collectSnapshotOnSLAViolationEnabled;
    }

    public int getOnSLAViolationSnapshotCollectionDurationInMinutes() {
        return onSLAViolationSnapshotCollectionDurationInMinutes;
    }

    public void setOnSLAViolationSnapshotCollectionDurationInMinutes(int onSLAViolationSnapshotCollectionDurationInMinutes) {
        this.onSLAViolationSnapshotCollectionDurationInMinutes = onSLAViolationSnapshotCollectionDurationInMinutes;
    }

    public int getNumberOfSnapshotsToCollectOnSLAViolation() {
        return numberOfSnapshotsToCollectOnSLAViolation;
    }

    public void setNumberOfSnapshotsToCollectOnSLAViolation(int numberOfSnapshotsToCollectOnSLAViolation) {
        this.numberOfSnapshotsToCollectOnSLAViolation = numberOfSnapshotsToCollectOnSLAViolation;
    }

    public boolean isOnWarningThresholdViolation() {
        return onWarningThresholdViolation;
    }

    public void setOnWarningThresholdViolation(boolean onWarningThresholdViolation) {
        this.onWarningThresholdViolation = onWarningThresholdViolation;
    }

    public boolean isCollectOutliersOnlyOnSLAViolation() {
        return collectOutliersOnlyOnSLAViolation;
    }

    public void setCollectOutliersOnlyOnSLAViolation(boolean collectOutliersOnlyOnSLAViolation) {
        this.collectOutliersOnlyOnSLAViolation = collectOutliersOnlyOnSLAViolation;
    }

    public int getMaxAttemptsForOutliersOnSLAViolation() {
        return maxAttemptsForOutliersOnSLAViolation;
    }

    public void setMaxAttemptsForOutliersOnSLAViolation(int maxAttemptsForOutliersOnSLAViolation) {
        this.maxAttemptsForOutliersOnSLAViolation = maxAttemptsForOutliersOnSLAViolation;
    }

    public boolean isCollectSnapshotForEveryNMinutesEnabled() {
        return collectSnapshotForEveryNMinutesEnabled;
    }

    public void setCollectSnapshotForEveryNMinutesEnabled(boolean collectSnapshotForEveryNMinutesEnabled) {
        this.collectSnapshotForEveryNMinutesEnabled = collectSnapshotForEveryNMinutesEnabled;
    }

    public int getMinuteFrequency() {
        return minuteFrequency;
    }

    public void setMinuteFrequency(int minuteFrequency) {
        this.minuteFrequency = minuteFrequency;
    }

    public boolean isOccuranceSnapshotCollectionEnabled() {
        return occuranceSnapshotCollectionEnabled;
    }

    public void setOccuranceSnapshotCollectionEnabled(boolean occuranceSnapshotCollectionEnabled) {
        this.occuranceSnapshotCollectionEnabled = occuranceSnapshotCollectionEnabled;
    }

    public int getNthOccurance() {
        return nthOccurance;
    }

    public void setNthOccurance(int nthOccurance) {
        this.nthOccurance = nthOccurance;
    }

    public boolean isAutomaticCollectionEnabled() {
        return automaticCollectionEnabled;
    }

    public void setAutomaticCollectionEnabled(boolean automaticCollectionEnabled) {
        this.automaticCollectionEnabled = automaticCollectionEnabled;
    }

    public int getAutomaticSlowVolumePercentageThreshold() {
        return automaticSlowVolumePercentageThreshold;
    }

    public void setAutomaticSlowVolumePercentageThreshold(int automaticSlowVolumePercentageThreshold) {
        this.automaticSlowVolumePercentageThreshold = automaticSlowVolumePercentageThreshold;
    }

    public int getAutomaticErrorVolumePercentageThreshold() {
        return automaticErrorVolumePercentageThreshold;
    }

    public void setAutomaticErrorVolumePercentageThreshold(int automaticErrorVolumePercentageThreshold) {
        this.automaticErrorVolumePercentageThreshold = automaticErrorVolumePercentageThreshold;
    }

    public boolean isCollectingOnDemandSnapshots() {
        return collectingOnDemandSnapshots;
    }

    public void setCollectingOnDemandSnapshots(boolean collectingOnDemandSnapshots) {
        this.collectingOnDemandSnapshots = collectingOnDemandSnapshots;
    }

    public int getNumberOfOnDemandSnapshotsToCollect() {
        return numberOfOnDemandSnapshotsToCollect;
    }

    public void setNumberOfOnDemandSnapshotsToCollect(int numberOfOnDemandSnapshotsToCollect) {
        this.numberOfOnDemandSnapshotsToCollect = numberOfOnDemandSnapshotsToCollect;
    }

    public int getOnDemandSnapshotCollectionDurationInMinutes() {
        return onDemandSnapshotCollectionDurationInMinutes;
    }

    public void setOnDemandSnapshotCollectionDurationInMinutes(int onDemandSnapshotCollectionDurationInMinutes) {
        this.onDemandSnapshotCollectionDurationInMinutes = onDemandSnapshotCollectionDurationInMinutes;
    }

    public int getOnDemandSnapshotCollectionRemainingDurationInMinutes() {
        return onDemandSnapshotCollectionRemainingDurationInMinutes;
    }

    public void setOnDemandSnapshotCollectionRemainingDurationInMinutes(int onDemandSnapshotCollectionRemainingDurationInMinutes) {
        this.onDemandSnapshotCollectionRemainingDurationInMinutes = onDemandSnapshotCollectionRemainingDurationInMinutes;
    }

    /**
     * Every 10 minutes, no occurrence or SLA violation collection, automatic collection at 10%
     * slow and 10% error volume.
     */
    public static SnapshotCollectionPolicy getDefaultValue() {
        // Settings not named below keep Java defaults, so warning-threshold collection,
        // outlier-only collection and on-demand collection are off.
        SnapshotCollectionPolicy policy = new SnapshotCollectionPolicy();
        policy.setCollectSnapshotForEveryNMinutesEnabled(true);
        policy.setMinuteFrequency(10);
        policy.setOccuranceSnapshotCollectionEnabled(false);
        // Set to 1 while occurrence collection is off, so switching it on alone still passes
        // validate.
        policy.setNthOccurance(1);
        policy.setCollectSnapshotOnSLAViolationEnabled(false);
        // Duration 10 and count 5 are preset while SLA collection is off, so enabling it alone
        // passes the positivity check.
        policy.setOnSLAViolationSnapshotCollectionDurationInMinutes(10);
        policy.setNumberOfSnapshotsToCollectOnSLAViolation(5);
        policy.setMaxAttemptsForOutliersOnSLAViolation(5);
        policy.setAutomaticCollectionEnabled(true);
        policy.setAutomaticSlowVolumePercentageThreshold(10);
        policy.setAutomaticErrorVolumePercentageThreshold(10);
        // This policy passes validate: the SLA and occurrence checks are skipped, the frequency of
        // 10 is positive, and both thresholds of 10 lie within 0 to 100.
        return policy;
    }

    /**
     * Throws IllegalArgumentException unless both values are positive.
     */
    public static void validateDurationAndNumberOfSnapshots(int durationInMinutes, int numberOfSnapshots) {
        // Duration is checked first, so (0, 0) reports the duration, and only one problem is
        // reported per call.
        if (durationInMinutes <= 0) {
            // The message carries the rejected value, e.g. "Duration in minutes must be positive:
            // -5".
            throw new IllegalArgumentException("Duration in minutes must be positive: " + durationInMinutes);
        }
        if (numberOfSnapshots <= 0) {
            throw new IllegalArgumentException("Number of snapshots must be positive: " + numberOfSnapshots);
        }
    }

    /**
     * Throws IllegalArgumentException when an enabled collection has values it cannot run with.
     */
    public void validate() {
        // Each check throws on its first failure, so a policy with several bad settings reports
        // only the first in this order: SLA values, minute frequency, occurrence, thresholds.
        if (collectSnapshotOnSLAViolationEnabled) {
            // Skipped when SLA collection is off, so a disabled policy may keep a 0 duration or
            // count.
            validateDurationAndNumberOfSnapshots(onSLAViolationSnapshotCollectionDurationInMinutes, numberOfSnapshotsToCollectOnSLAViolation);
        }
        if (collectSnapshotForEveryNMinutesEnabled && minuteFrequency <= 0) {
            throw new IllegalArgumentException("Minute frequency must be positive: " + minuteFrequency);
        }
        if (occuranceSnapshotCollectionEnabled && nthOccurance <= 0) {
            throw new IllegalArgumentException("Nth occurrence must be positive: " + nthOccurance);
        }
        // Bounds are inclusive, so 0 and 100 pass while -1 and 101 throw; unlike the checks above,
        // this runs whether or not automatic collection is enabled.
        if (automaticSlowVolumePercentageThreshold < 0 || automaticSlowVolumePercentageThreshold > 100
                || automaticErrorVolumePercentageThreshold < 0 || automaticErrorVolumePercentageThreshold > 100) {
            // The message names neither threshold nor value, so callers see only that one of the
            // four bounds failed.
            throw new IllegalArgumentException("Automatic collection thresholds must be percentages");
        }
    }
}

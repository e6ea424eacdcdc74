package com.appdynamics.snapshots.dis.read;

import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Validates time range specifiers. If the time range cannot be read, a default one is used. Default is look back 1 hour.
 */
public class InputValidator {

    private static final Logger log = Logger.getLogger(InputValidator.class.getName());
    private static final int DEFAULT_LOOKBACK_HOURS = 1;
    private static final int ARCHIVED_RETENTION_DAYS = 365;

    /**
     * Check if TimeRangeSpecifier is null or has invalid values. If its time range cannot be read, a default TRS
     * is returned; if it lies partly outside the allowed bounds, an adjusted copy is returned.
     * @param originalTRS the given time range specifier
     * @param retentionHours how far back snapshots are retained
     * @param archiveRequest whether archived snapshots are requested
     * @return a valid time range specifier
     */
    public static TimeRangeSpecifier validateTimeRangeSpecifier(TimeRangeSpecifier originalTRS, int retentionHours, boolean archiveRequest) throws com.fenvetra.ee.controller.api.exceptions.IllegalArgumentException {

        TimeRange timeRange;

        // A null originalTRS also lands in the catch block through the NullPointerException, so
        // null input yields the default range.
        try {
            timeRange = originalTRS.getTimeRange();
        }
        catch (Exception e) {
            //For any problem with reading timeRange, set default
            if (log.isLoggable(Level.FINE)) {
                log.fine("Exception while reading timeRange. Using default with look-back hours: " + DEFAULT_LOOKBACK_HOURS);
            }
            //A new object is created so that the given TRS is not mutated.
            TimeRangeSpecifier validTRS = new TimeRangeSpecifier();
            validTRS.setType(TimeRangeSpecifierType.BEFORE_NOW);
            // One look-back hour becomes a duration of 60 minutes.
            validTRS.setDurationInMinutes((int)TimeUnit.HOURS.toMinutes(DEFAULT_LOOKBACK_HOURS));
            return validTRS;
        }

        // Create a copy so the original TRS stays unchanged for logging purpose.
        boolean trsAdjusted = false;
        TimeRangeSpecifier validTRS = originalTRS.copy();
        long curTime = ClockUtils.getCurrentTime();

        //First check
        //startTime after upper bound or
        //endTime before lower bound
        Date lowerBound = new Date(curTime - TimeUnit.HOURS.toMillis(retentionHours));
        // Archived requests always look back 365 days, and retentionHours is ignored.
        if(archiveRequest) {
            lowerBound = new Date(curTime - TimeUnit.DAYS.toMillis(ARCHIVED_RETENTION_DAYS));
        }
        // End times up to 60 seconds past the current clock are accepted.
        Date upperBound = new Date(curTime + TimeUnit.SECONDS.toMillis(60));
        // Only ranges lying wholly outside the bounds are rejected. Partial overlaps are clipped
        // below. For example, with 24 retention hours, a range from 30h ago to 2h ago gets its
        // start moved to 24h ago.
        if (timeRange.getStartTime().after(upperBound) || timeRange.getEndTime().before(lowerBound)) {
            throw new com.fenvetra.ee.controller.api.exceptions.IllegalArgumentException("TRS has illegal timeRange: " + originalTRS.toString());
        }

        //Next adjust
        //If startTime before lower bound
        //If endTime after upper bound
        if (timeRange.getStartTime().before(lowerBound)) {
            // Once the type is BETWEEN_TIMES, both ends are set explicitly.
            validTRS.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
            validTRS.setStartTime(lowerBound);
            trsAdjusted = true;
            //Keep the end time of the original TRS.
            validTRS.setEndTime(originalTRS.getTimeRange().getEndTime());
        }

        if (timeRange.getEndTime().after(upperBound)) {
            validTRS.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
            validTRS.setEndTime(upperBound);
            //Start time was not adjusted, keep the original one
            if (trsAdjusted == false) {
                validTRS.setStartTime(originalTRS.getTimeRange().getStartTime());
            }
            trsAdjusted = true;
        }

        // The warning is logged only when a bound was clipped, not when the default range was
        // used.
        if (trsAdjusted) {
            log.warning("Given TimeRangeSpecifier was either null or had invalid values for startTime or endTime. "
                    + "Following modified TRS will be used for search.\n"
                    + "Given: "+ originalTRS.toString() + "\n"
                    + "Adjusted to: " + validTRS.toString() + "\n");
        }
        return validTRS;
    }

}

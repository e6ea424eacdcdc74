package com.appdynamics.eum.dis.core.concurrent;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the difference between the EUM cloud clock and the local clock, and aligns local
 * timestamps to EUM cloud time.
 */
public final class TimeSkewAdjuster {

    private static final Logger LOGGER = Logger.getLogger(TimeSkewAdjuster.class.getName());

    private static final long ONE_MINUTE_MS = 60_000L;

    private static volatile long eumCloudTimeSkewMS;

    private TimeSkewAdjuster() {
    }

    /**
     * @param skewMS EUM cloud time minus local time, in milliseconds
     */
    public static void setEumCloudTimeSkewMS(long skewMS) {
        eumCloudTimeSkewMS = skewMS;
    }

    public static long getEumCloudTimeSkewMS() {
        return eumCloudTimeSkewMS;
    }

    /**
     * Converts a local timestamp to EUM cloud time and rounds it down to a multiple of the given
     * number of minutes.
     *
     * @param localTimestampMS local time in epoch milliseconds
     * @param purpose what the timestamp is for, used in the log message
     * @param alignMinutes the number of minutes to align to; values below 1 are taken as 1
     */
    public static long getEumCloudTimeStampMSAligned(long localTimestampMS, String purpose, int alignMinutes) {
        long alignMS = Math.max(1, alignMinutes) * ONE_MINUTE_MS;
        long eumCloudTimestampMS = localTimestampMS + eumCloudTimeSkewMS;
        long aligned = eumCloudTimestampMS - (eumCloudTimestampMS % alignMS);
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE, "Aligned " + purpose + " timestamp " + localTimestampMS + " to " + aligned
                    + " with skew " + eumCloudTimeSkewMS + " ms");
        }
        return aligned;
    }
}

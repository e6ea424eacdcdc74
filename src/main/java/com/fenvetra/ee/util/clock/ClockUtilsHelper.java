package com.fenvetra.ee.util.clock;

import java.util.Date;

public final class ClockUtilsHelper
{
    private ClockUtilsHelper()
    {
    }

    /**
     * @return the date of the timestamp (ms), or null for a null timestamp
     */
    public static Date getDateFromLong(Long timestamp)
    {
        return timestamp == null ? null : new Date(timestamp.longValue());
    }
}

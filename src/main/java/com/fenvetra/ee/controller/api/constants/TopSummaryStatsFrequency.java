/*
 * Intervals for top summary statistics, each storing its length in milliseconds.
 */
package com.fenvetra.ee.controller.api.constants;

public enum TopSummaryStatsFrequency
{
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    FIVE_MIN(5L * 60L * 1000L),
    HOUR(60L * 60L * 1000L),
    HALF_DAY(12L * 60L * 60L * 1000L);

    private final long millis;

    TopSummaryStatsFrequency(long millis)
    {
        this.millis = millis;
    }

    /**
     * Throws NullPointerException when frequency is null.
     */
    public static long getFrequencyInMilliseconds(TopSummaryStatsFrequency frequency)
    {
        return frequency.millis;
    }
}

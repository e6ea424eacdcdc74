/*
 * Derives a query frequency from a range. It picks the coarsest of half day, hour and five minutes
 * that both divides the range length and aligns the start.
 */
package com.fenvetra.ee.controller.query.tss;

import com.fenvetra.ee.controller.api.constants.TopSummaryStatsFrequency;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

public class TssHelper {

	/**
	 * Computed once, when the class loads.
	 */
	public static final long TIME_IN_MILLIS_PER_HALF_DAY = TopSummaryStatsFrequency.getFrequencyInMilliseconds(TopSummaryStatsFrequency.HALF_DAY);
	public static final long TIME_IN_MILLIS_PER_HOUR = TopSummaryStatsFrequency.getFrequencyInMilliseconds(TopSummaryStatsFrequency.HOUR);
    public static final long TIME_IN_MILLIS_PER_FIVE_MINUTE = TopSummaryStatsFrequency.getFrequencyInMilliseconds(TopSummaryStatsFrequency.FIVE_MIN);
	
	
	/**
	 * Returns null for a zero or negative length, or for a range aligned to none of the
	 * frequencies. For example, with an hour of 3,600,000 ms and five minutes of 300,000 ms, start
	 * 7,500,000 and end 8,100,000 fail the hour test but give five minutes.
	 */
	public static TopSummaryStatsFrequency getFrequency(TimeRangeSpecifier timeRangeSpecifier) {
		
		
		long st = timeRangeSpecifier.getTimeRange().getStartTime().getTime();
		long et = timeRangeSpecifier.getTimeRange().getEndTime().getTime();

		long diff = et - st;
		
		
		if (diff> 0 && diff%TIME_IN_MILLIS_PER_HALF_DAY == 0 && st%TIME_IN_MILLIS_PER_HALF_DAY == 0) {
			return TopSummaryStatsFrequency.HALF_DAY;
		} else if (diff> 0 && diff%TIME_IN_MILLIS_PER_HOUR == 0 && st%TIME_IN_MILLIS_PER_HOUR == 0) {
			return TopSummaryStatsFrequency.HOUR;
		} else if (diff> 0 && diff%TIME_IN_MILLIS_PER_FIVE_MINUTE == 0 && st%TIME_IN_MILLIS_PER_FIVE_MINUTE == 0) {
			return TopSummaryStatsFrequency.FIVE_MIN;
		}
		
		return null;
	}
	
}

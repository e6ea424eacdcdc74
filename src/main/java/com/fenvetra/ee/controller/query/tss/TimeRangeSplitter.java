/*
 * Breaks a time range into pieces aligned to the half-day, hour and five-minute frequencies.
 * getIntervals finds the largest aligned range at the coarsest frequency that fits, and
 * getSubIntervals appends that range, then sends the uncovered head and tail back to getIntervals.
 * Each leftover is shorter than one interval of the frequency that produced it, so recursion moves
 * to finer frequencies. It ends at five minutes, where leftovers are dropped.
 */
package com.fenvetra.ee.controller.query.tss;

import com.fenvetra.ee.controller.api.constants.TopSummaryStatsFrequency;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.util.data.pipeline.ISplitter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class will take a TimeRangeSpecifier and go about figuring out which sub ranges are needed to fullfill the query requirement
 * 
 *
 */

public class TimeRangeSplitter  implements ISplitter<List<TimeRangeSpecifier>, TimeRangeSpecifier> {

	private static final Logger logger = Logger.getLogger("com.appdynamics.TOP.SUMMARY.STATS.READ");
	
	/**
	 * Appends h first, so the list holds each coarse piece before its head and tail pieces.
	 */
	private void getSubIntervals(long st, long et, TimeRangeSpecifier h, List<TimeRangeSpecifier> list) {
		list.add(h);

		TimeRange timeRange = h.getTimeRange();
		if (st < timeRange.getStartTime().getTime()) {
			TimeRangeSpecifier h1 = h.copy();
			h1.getTimeRange().setStartTime(new Date(st));
			h1.getTimeRange().setEndTime(timeRange.getStartTime());
			getIntervals(h1, list);
		}
		
		if (et > timeRange.getEndTime().getTime()) {
			TimeRangeSpecifier h2 = h.copy();
			h2.getTimeRange().setStartTime(timeRange.getEndTime());
			h2.getTimeRange().setEndTime(new Date(et));
			getIntervals(h2, list);
		}
		
		
	}
	
	public static TimeRangeSpecifier getRangeForTime(TimeRangeSpecifier timeRangeSpecifier, TopSummaryStatsFrequency interval) {
		
		if (interval == null) {
			throw new IllegalArgumentException("Interval cannot be null");
		}
		
		if (timeRangeSpecifier == null) {
			throw new IllegalArgumentException("TopSummaryStatsFilter cannot be null");
		}
		
		long intervalInMillis = TopSummaryStatsFrequency.getFrequencyInMilliseconds(interval);
		long startTime = timeRangeSpecifier.getTimeRange().getStartTime().getTime();
		long endTime = timeRangeSpecifier.getTimeRange().getEndTime().getTime();
	
		// Rounds the start up and the end down to multiples of the interval, counted from time
		// zero. With an interval of 3,600,000 ms, a start of 5,400,000 becomes 7,200,000 and an
		// end of 12,600,000 becomes 10,800,000.
		long st =(long)( Math.ceil((double)startTime/(double)intervalInMillis)*intervalInMillis);
		
		long et = (endTime/intervalInMillis)*intervalInMillis;
		// Null means the range holds no whole aligned interval, which tells the caller to try a
		// finer frequency.
		if (et <= st) {
			return null;
		}
	
		TimeRangeSpecifier newTimeRangeSpecifier = timeRangeSpecifier.copy();
		
		newTimeRangeSpecifier.getTimeRange().setStartTime(new Date(st));
		newTimeRangeSpecifier.getTimeRange().setEndTime(new Date(et));
		
		return newTimeRangeSpecifier;
	}
	
	public void getIntervals(TimeRangeSpecifier timeRangeSpecifier, List<TimeRangeSpecifier> list) {
		if (timeRangeSpecifier == null) {
			logger.severe("Error: timerange is null");
			return;
		}
		TimeRange timeRange = timeRangeSpecifier.getTimeRange();
		long st = timeRange.getStartTime().getTime();
		long et = timeRange.getEndTime().getTime();
		
	
		// try the coarsest aligned range first, then the finer ones
		TimeRangeSpecifier h = getRangeForTime(timeRangeSpecifier, TopSummaryStatsFrequency.HALF_DAY);
		if (h != null) {
			getSubIntervals(st, et, h, list);
			return;
		}
		
		
		h = getRangeForTime(timeRangeSpecifier, TopSummaryStatsFrequency.HOUR);
		if (h != null) {
			getSubIntervals(st, et, h, list);
			return;
		}
		
		// Five minutes is the finest level, so this result is added without further splitting.
		h = getRangeForTime(timeRangeSpecifier, TopSummaryStatsFrequency.FIVE_MIN);
		if (h!= null) {
			list.add(h);
		}		
	}
	
	@Override
	public List<TimeRangeSpecifier> split(TimeRangeSpecifier TimeRangeSpecifier) {
		
		// Null input gives null. Otherwise the returned list may be empty when no five-minute slot
		// fits.
		if (TimeRangeSpecifier == null) {
			return null;
		}
		
		List<TimeRangeSpecifier> list = new ArrayList<TimeRangeSpecifier>();
	
		getIntervals(TimeRangeSpecifier,list);
		return list;
	}	
	
}

/*
 * Turns one filter into a list of copies, one per aligned sub-range from the shared time-range
 * splitter. Each copy gets the frequency its range aligns to and an end time pulled back by one
 * slot of that frequency.
 */
package com.fenvetra.ee.controller.query.tss;

import com.fenvetra.ee.controller.api.constants.TopSummaryStatsFrequency;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsFilter;
import com.fenvetra.ee.util.data.pipeline.ISplitter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will take a TopSummaryStatsFilter and split it into one filter per sub range needed to fullfill the query requirement
 * 
 *
 */

public class TssRangeQuerySplitter  implements ISplitter<List<TopSummaryStatsFilter>, TopSummaryStatsFilter> {

	private static final Logger logger = Logger.getLogger("com.appdynamics.TOP.SUMMARY.STATS.READ");
	
	TimeRangeSplitterFactory timeRangeSplitterFactory = TimeRangeSplitterFactory.INSTANCE;
	
	@Override
	public List<TopSummaryStatsFilter> split(TopSummaryStatsFilter filter) throws Exception {
	
		if (filter == null ) {
			throw new IllegalArgumentException("TopSummaryStatsFilter cannot be null");
		}
		
		
		List<TopSummaryStatsFilter> filterList =  new ArrayList<TopSummaryStatsFilter>();
		
		ISplitter<List<TimeRangeSpecifier>, TimeRangeSpecifier> timeRangeSplitter = this.timeRangeSplitterFactory.getSplitter();
		
		// A null specifier makes the time-range splitter return null, which leaves the list here
		// empty.
		List<TimeRangeSpecifier> timeRangeList = timeRangeSplitter.split(filter.getTimeRangeSpecifier());
		
		if (timeRangeList != null && timeRangeList.size() > 0 ) {
			for (TimeRangeSpecifier t : timeRangeList) {
				// Each range is copied and adjusted in its own try, so a failure is logged and
				// only that range is skipped.
				try {
					TopSummaryStatsFilter newFilter = filter.copy();
					
					newFilter.setTimeRangeSpecifier(t);
					// Must come before adjustTimeRanges, which reads the frequency to size the
					// slot.
					newFilter.setFrequency(TssHelper.getFrequency(t));

					adjustTimeRanges(newFilter);
					filterList.add(newFilter);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Error splitting TSS Filter:" ,e);
				}
			}
		}
		
		return filterList;
	}

	
	private void adjustTimeRanges(TopSummaryStatsFilter filter) {
		if (filter == null) {
			throw new IllegalArgumentException("Filter cannot be null in adjustTimeRanges");
		}
		TimeRange range = filter.getTimeRangeSpecifier().getTimeRange();
		long timeIntervalInMillis = TopSummaryStatsFrequency.getFrequencyInMilliseconds(filter.getFrequency());
		// Moves the end to the start of the last slot. An hour range from 7,200,000 to 10,800,000
		// with a 3,600,000 ms frequency ends at 7,200,000, so a single-slot range ends where it
		// starts.
		long endTime = range.getEndTime().getTime() - timeIntervalInMillis; //decrement a slot 
		 
		range.setEndTime(new Date(endTime));
	}
	
}

/*
 * Carries the purge request that TopSummaryStatsPurgerTimerTask attaches to each of its timers. It
 * holds an int kind that picks between summary stats and detail strings, plus the data frequency
 * that applies to the summary kind.
 */
package com.fenvetra.ee.controller.beans.agent.tss;

import com.fenvetra.ee.controller.api.constants.TopSummaryStatsFrequency;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

public class TopSummaryStatsPurgeType implements SingularitySerializable {

	public static final int TOP_SUMMARY_STATS = 0;
	public static final int TOP_SUMMARY_STATS_DETAIL_STRING = 1;
	private int topSummaryStatsPurgeType;
	/**
	 * Left null for the detail string kind, since the purger reads it only for the summary stats
	 * kind.
	 */
	private TopSummaryStatsFrequency frequency;
	
	/**
	 * @return the topSummaryStatsPurgeType
	 */
	public int getTopSummaryStatsPurgeType() {
		return topSummaryStatsPurgeType;
	}
	/**
	 * @param topSummaryStatsPurgeType the topSummaryStatsPurgeType to set
	 */
	public void setTopSummaryStatsPurgeType(int topSummaryStatsPurgeType) {
		this.topSummaryStatsPurgeType = topSummaryStatsPurgeType;
	}
	/**
	 * @return the frequency
	 */
	public TopSummaryStatsFrequency getFrequency() {
		return frequency;
	}
	/**
	 * @param frequency the frequency to set
	 */
	public void setFrequency(TopSummaryStatsFrequency frequency) {
		this.frequency = frequency;
	}
	
}

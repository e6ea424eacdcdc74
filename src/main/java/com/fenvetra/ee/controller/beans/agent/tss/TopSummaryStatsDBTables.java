package com.fenvetra.ee.controller.beans.agent.tss;

/**
 * Utility class to return the db table name for a given TSS DB table
 */
public enum TopSummaryStatsDBTables {
	// Enums for the node level DB tables (five min, one hour, half day)
	TOP_SUMMARY_STATS_NODE_FIVE_MIN,
	TOP_SUMMARY_STATS_NODE_ONE_HOUR,
	TOP_SUMMARY_STATS_NODE_HALF_DAY,

	// Enums for the tier level DB tables (five min, one hour, half day)
	TOP_SUMMARY_STATS_TIER_FIVE_MIN,
	TOP_SUMMARY_STATS_TIER_ONE_HOUR,
	TOP_SUMMARY_STATS_TIER_HALF_DAY,

	// Enums for the app level DB tables (five min, one hour, half day)
	TOP_SUMMARY_STATS_APP_FIVE_MIN,
	TOP_SUMMARY_STATS_APP_ONE_HOUR,
	TOP_SUMMARY_STATS_APP_HALF_DAY,

	// Enums for the detail string map table
	TOP_SUMMARY_STATS_DETAIL_STRING_MAP,;

	/**
	 * Maps each constant to its table name. Node-level five-minute data uses the unsuffixed
	 * "top_summary_stats" table, while every other table carries level and interval suffixes. A
	 * constant added without a case here reaches the default and throws at runtime.
	 */
	public String getTopSummaryStatsTableName() {
		switch (this) {
		case TOP_SUMMARY_STATS_NODE_FIVE_MIN:
			return "top_summary_stats";
		case TOP_SUMMARY_STATS_TIER_FIVE_MIN:
			return "top_summary_stats_tier_five_min";
		case TOP_SUMMARY_STATS_APP_FIVE_MIN:
			return "top_summary_stats_app_five_min";
		case TOP_SUMMARY_STATS_NODE_ONE_HOUR:
			return "top_summary_stats_one_hour";
		case TOP_SUMMARY_STATS_TIER_ONE_HOUR:
			return "top_summary_stats_tier_one_hour";
		case TOP_SUMMARY_STATS_APP_ONE_HOUR:
			return "top_summary_stats_app_one_hour";
		case TOP_SUMMARY_STATS_NODE_HALF_DAY:
			return "top_summary_stats_half_day";
		case TOP_SUMMARY_STATS_TIER_HALF_DAY:
			return "top_summary_stats_tier_half_day";
		case TOP_SUMMARY_STATS_APP_HALF_DAY:
			return "top_summary_stats_app_half_day";
		case TOP_SUMMARY_STATS_DETAIL_STRING_MAP:
			return "top_summary_stats_detail_string_map";
		default:
			throw new IllegalArgumentException(this + " is not supported");
		}
	}
}

package com.fenvetra.ee.controller.servlet.ui;

/**
 * Enum used to associate error messages with data results from Fusion charts.
 */
public enum AFusionChartDataResults {
	/**
	 * Each constant maps to one user message in AFusionChart's result status.
	 */
	METRIC_DATA_NOT_FOUND,
	NO_DATA_AVAILABLE,
	NO_SERIES_ADDED,
	NO_PIE_DATA,
    NO_POLICY,
    NO_NONZERO_PIE_DATA,
    POLICY_NOT_FOUND
}

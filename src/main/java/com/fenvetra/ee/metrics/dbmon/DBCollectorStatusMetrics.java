/*
 * Two metric path constants. The CPU core count uses the Server Statistic branch.
 */
package com.fenvetra.ee.metrics.dbmon;

public class DBCollectorStatusMetrics {
	public final static String LICENSE_USAGE = "DB|Collector Status|License Usage";
	
	public static final String CPU_CORE_COUNT = "DB|Server Statistic|CPU Cores";
}

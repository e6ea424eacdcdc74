package com.appdynamics.metric.query.db;

import com.fenvetra.ee.controller.api.constants.MetricDataFrequencyHelper;
import com.fenvetra.ee.controller.beans.agent.db.RollupStats;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetricDataRollupThread extends Thread implements MetricDataProgressTracker.LatestCompleteTsMinUpdateListener {
	public static Logger logger = LoggerFactory.getLogger(MetricDataRollupThread.class);
	private final MetricDataRollupHandler rollupHandler;
	private final MetricTable metricTable;
	private final int srcMinsPerTsMinSlice;
	private final int destMinsPerTsMinSlice;
	private final MetricDataProgressTracker srcProgressTracker;
	private final MetricDataProgressTracker destProgressTracker;
	
	private volatile boolean shutdown;
	
	public MetricDataRollupThread(MetricDataRollupHandler rollupHandler, MetricTable metricTable) {
		super("MetricDataRollupThread-" + metricTable.getTableName());
		this.rollupHandler = rollupHandler;
		this.metricTable = metricTable;
		this.srcMinsPerTsMinSlice = MetricDataFrequencyHelper.getFrequencyMinutes(metricTable.getSourceTable().getFrequency());
		this.destMinsPerTsMinSlice = MetricDataFrequencyHelper.getFrequencyMinutes(metricTable.getFrequency());
		this.srcProgressTracker = MetricDataProgressTracker.getProgressTrackerForMetricTable(metricTable.getSourceTable());
		this.destProgressTracker = MetricDataProgressTracker.getProgressTrackerForMetricTable(metricTable);
		this.shutdown = false;
	}
	
	@Override
	public boolean isShutdown() {
		return this.shutdown;
	}
	
	/**
	 * The flag is set before the interrupt, so a thread woken from its wait or from the error
	 * sleep sees it and leaves the loop.
	 */
	public void shutdown() {
		this.shutdown = true;
		this.interrupt();
	}
	
	private RollupStats doRollup() {
		RollupStats rollupStats;
		
		// Tables without a case here, METRICDATA_MIN among them, throw on every pass, and the run
		// loop logs the exception and retries.
		switch (metricTable) {
			case METRICDATA_MIN_AGG:
				rollupStats = rollupHandler.doOneMinTierRollup();
				break;
			case METRICDATA_MIN_AGG_APP:
				rollupStats = rollupHandler.doOneMinAppRollup();
				break;
			case METRICDATA_TEN_MIN:
				rollupStats = rollupHandler.doTenMinNodeRollup();
				break;
			case METRICDATA_TEN_MIN_AGG:
				rollupStats = rollupHandler.doTenMinTierRollup();
				break;
			case METRICDATA_TEN_MIN_AGG_APP:
				rollupStats = rollupHandler.doTenMinAppRollup();
				break;
			case METRICDATA_HOUR:
				rollupStats = rollupHandler.doSixtyMinNodeRollup();
				break;
			case METRICDATA_HOUR_AGG:
				rollupStats = rollupHandler.doSixtyMinTierRollup();
				break;
			case METRICDATA_HOUR_AGG_APP:
				rollupStats = rollupHandler.doSixtyMinAppRollup();
				break;
			default:
				throw new IllegalArgumentException(metricTable + " not supported.");
		}
		
		return rollupStats;
	}
	
	/**
	 * Returns the source TsMin whose completion finishes the next destination slice. With
	 * 10-minute source and 60-minute destination slices and the source complete up to 95, the
	 * floor is 60 and the target is 60 + 50 = 110; since 95 < 110 the result is 110, and once the
	 * source reaches 110 the result moves on to 170.
	 */
	private int getNextTargetSrcTsMin() {
		int srcLatestCompleteTsMin = srcProgressTracker.getLatestCompleteTsMin();
		
		// Start of the destination slice that contains srcLatestCompleteTsMin.
		int destFloorTsMin = (srcLatestCompleteTsMin / this.destMinsPerTsMinSlice) * this.destMinsPerTsMinSlice;
		
		// Last source slice that rolls up into destFloorTsMin.
		int currentTargetSrcTsMin = destFloorTsMin + (this.destMinsPerTsMinSlice - this.srcMinsPerTsMinSlice);
		
		// If that source slice is not complete yet, wait for it; otherwise wait for the last source slice
		// of the following destination slice.
		int nextTargetSrcTsMin = (srcLatestCompleteTsMin < currentTargetSrcTsMin)
		? currentTargetSrcTsMin
		: currentTargetSrcTsMin + this.destMinsPerTsMinSlice;
		
		return nextTargetSrcTsMin;
	}
	
	/**
	 * If we don't have a whole sub-chunk to rollup, then just get as much as we can, and then
	 * go to sleep and wait for another whole sub-chunk to become ready.
	 */
	@Override
	public void run() {
		if (logger.isInfoEnabled()) {
			logger.info("ID000333: Begin MetricDataRollupThread.run(" + metricTable.getTableName() + ")");
		}
		
		while (!shutdown) {
			try {
				// Source TsMin to wait for once no rollup work is pending.
				int nextTargetSrcTsMin = this.getNextTargetSrcTsMin();
				RollupStats rollupStats = this.doRollup();
				
				if (rollupStats.getBoundaries().isNewData()) {
					// The boundary end minus one destination slice is the start of the latest
					// complete destination slice. For example, an end of 180 with 60-minute slices
					// publishes 120.
					int latestCompleteTsMin = rollupStats.getBoundaries().getEnd() - destMinsPerTsMinSlice;
					destProgressTracker.updateLatestCompleteTsMinAndNotifyListeners(latestCompleteTsMin);
				}
				
				// When rollup work is still pending, the next pass starts at once; the thread
				// waits on the source only when nothing is left.
				if (rollupStats.getPending() <= 0) {
					srcProgressTracker.awaitLatestCompleteTsMinUpdate(nextTargetSrcTsMin, this);
				}
			}
			catch (Throwable th) {
				// We will continue attempting to rollup data no matter what happens.
				logger.error("Error while running rollups for " + metricTable.getTableName() + "! Swallowing exception and sleeping for 5 seconds: ", th);
				// Any failure, errors included, is logged and retried after five seconds; only
				// shutdown ends the loop.
				try {
					Thread.sleep(TimeUnit.SECONDS.toMillis(5L));
				}
				catch (InterruptedException interruptedException) {
					// Ignored; the loop checks the shutdown flag.
				}
			}
		}

		if (logger.isInfoEnabled()) {
			logger.info("ID000333: End MetricDataRollupThread.run(" + metricTable.getTableName() + ")");
		}
	}

}

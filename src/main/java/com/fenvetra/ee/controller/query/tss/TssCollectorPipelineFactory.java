/*
 * Builds a new pipeline on each call, holding one range-query collector. That collector is wired
 * to the shared splitter singleton and to a worker factory created once from the shard connection.
 */
package com.fenvetra.ee.controller.query.tss;

import com.fenvetra.ee.controller.beans.agent.db.PerfDataConnection;
import com.fenvetra.ee.controller.query.DefaultCollectorPipeline;
import com.fenvetra.ee.util.data.pipeline.ICollectorPipeline;
import com.fenvetra.ee.util.data.pipeline.ICollectorPipelineFactory;

/**
 * Creates an TSS Collector Pipeline
 * 
 *
 */

public class TssCollectorPipelineFactory implements ICollectorPipelineFactory  {

	/**
	 * TssQueryProcessor fetches the collector by this exact name, so any mismatch makes its lookup
	 * return null.
	 */
	public static final String COLLECTOR_TOP_TSS_DETAIL_STRING = "Tss Detail Collector";
	private final TssRangeQuerySplitterFactory tssRangeQuerySplitterFactory = TssRangeQuerySplitterFactory.INSTANCE;
	private final TssRangeQueryWorkerFactory tssRangeQueryWorkerFactory;
	
	
	public TssCollectorPipelineFactory(PerfDataConnection shardConn) {
		this.tssRangeQueryWorkerFactory = new TssRangeQueryWorkerFactory(shardConn);
	}
	
	@Override
	public ICollectorPipeline getCollectorPipeline() throws Exception {
		ICollectorPipeline collectorPipeline = new DefaultCollectorPipeline();
		
		// Each pipeline gets its own collector, but all of them reuse this factory's worker
		// factory and so one shard connection.
		TssRangeQueryCollector tssRangeQueryCollector = new TssRangeQueryCollector(tssRangeQuerySplitterFactory, tssRangeQueryWorkerFactory);
		collectorPipeline.addLast(COLLECTOR_TOP_TSS_DETAIL_STRING, tssRangeQueryCollector);
		
		return collectorPipeline;
	}
	

}

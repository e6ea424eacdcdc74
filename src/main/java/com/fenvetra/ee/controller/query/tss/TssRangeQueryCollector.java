/*
 * Answers a filter by splitting it into per-range filters and running a fresh worker for each one
 * in turn. Every result is folded into one array through the worker's merge.
 */
package com.fenvetra.ee.controller.query.tss;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.util.data.pipeline.ICollector;
import com.fenvetra.ee.util.data.pipeline.ISplitter;
import com.fenvetra.ee.util.data.pipeline.ISplitterFactory;
import com.fenvetra.ee.util.data.pipeline.IWorkerFactory;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TSS Collector - This will break up queries using the splitters and get the Workers to go and fetch the results.
 * 
 *
 */
public class TssRangeQueryCollector implements ICollector<TopSummaryStatsItem[], TopSummaryStatsFilter> {

	private static Logger logger= Logger.getLogger("com.appdynamics.TOP.SUMMARY.STATS.READ");
	private ISplitterFactory splitterFactory;
	private IWorkerFactory workerFactory;
	
	
	public TssRangeQueryCollector(TssRangeQuerySplitterFactory rangeQuerySplitterFactory, TssRangeQueryWorkerFactory workerFactory) {
		this.splitterFactory = rangeQuerySplitterFactory;
		this.workerFactory = workerFactory;
	}
	
	@Override
	public TopSummaryStatsItem[] getResults(TopSummaryStatsFilter topSummaryStatsFilter) throws Exception {
		// The splitter is fetched on each call, so a factory swapped in with setSplitterFactory
		// takes effect on the next query.
		ISplitter<List<TopSummaryStatsFilter>,TopSummaryStatsFilter> tssRangeQuerySplitter = splitterFactory.getSplitter();
		List<TopSummaryStatsFilter> list = tssRangeQuerySplitter.split(topSummaryStatsFilter);
		// Stays null if the split list is empty, since the loop then never runs.
		TopSummaryStatsItem[] mergedResults = null;
		
		//get the workers and start out the query
		for (TopSummaryStatsFilter f : list) {
			TopSummaryStatsItem[] results = null;
			// This cast requires the worker factory to produce TssRangeQueryWorker. Any other
			// IWorker type fails here with a ClassCastException.
			TssRangeQueryWorker w = (TssRangeQueryWorker)this.workerFactory.getWorker();
			try {
				results = w.work(f);
			} catch (Exception e) {
				// A failing sub-range is only logged. Its results stay null and still go to merge,
				// so the other ranges still count.
				logger.log(Level.WARNING, "Error in worker :" + f.toString(), e);
			}
			
			// On the first pass the accumulator handed to merge is null.
			mergedResults = w.merge(mergedResults, results);
			
		}
		
		return mergedResults;
	}

	@Override
	public void setSplitterFactory(ISplitterFactory splitterFactory) {
		this.splitterFactory = splitterFactory;

	}

	@Override
	public void setWorkerFactory(IWorkerFactory workerFactory) {
		this.workerFactory = workerFactory;

	}

}

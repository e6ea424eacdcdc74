package com.fenvetra.ee.controller.query.tss;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.util.data.pipeline.ICollector;
import com.fenvetra.ee.util.data.pipeline.ICollectorPipeline;
import com.fenvetra.ee.util.data.pipeline.IQueryProcessor;

/**
 * This class uses a collector pipeline to read the data through its TSS detail collector.
 * 
 *
 */

public class TssQueryProcessor implements IQueryProcessor<TopSummaryStatsItem[], TopSummaryStatsFilter> {

	
	private ICollectorPipeline collectorPipeline = null;

	

	/**
	 * Must be called before getResults.
	 */
	@Override
	public void setCollectorPipeline(ICollectorPipeline pipeline) {
		this.collectorPipeline = pipeline;

	}

	

	/**
	 * The pipeline must hold a collector under COLLECTOR_TOP_TSS_DETAIL_STRING. Otherwise the null
	 * from get() makes this throw NullPointerException.
	 */
	@Override
	public TopSummaryStatsItem[] getResults(TopSummaryStatsFilter topSummaryStatsFilter)  throws Exception {
		TopSummaryStatsItem[] resultList = null;

		// Get the TssDetailCollector from the pipeline
		ICollector<TopSummaryStatsItem[], TopSummaryStatsFilter> tssDetailCollector = collectorPipeline.get(TssCollectorPipelineFactory.COLLECTOR_TOP_TSS_DETAIL_STRING);

		// Get a list of TopSummaryStatsItem. This list could have combined 1 or more queries together.
		resultList = tssDetailCollector.getResults(topSummaryStatsFilter);
		return resultList;
	}

	

}

/*
 * Each getAggregator call returns a new TssQueryProcessor with a new pipeline. The pipeline
 * factory, made once in the constructor, ties every processor to the same shard connection.
 */
package com.fenvetra.ee.controller.query.tss;

import com.fenvetra.ee.controller.beans.agent.db.PerfDataConnection;
import com.fenvetra.ee.util.data.pipeline.ICollectorPipelineFactory;
import com.fenvetra.ee.util.data.pipeline.IQueryProcessor;
import com.fenvetra.ee.util.data.pipeline.IQueryProcessorFactory;

/**
 * Creates a TssQueryProcessor
 * 
 *
 */
public class TssQueryProcessorFactory implements IQueryProcessorFactory {

	private final ICollectorPipelineFactory tssCollectorPipelineFactory ;
	
	public TssQueryProcessorFactory(PerfDataConnection shardConn) {
		this.tssCollectorPipelineFactory = new TssCollectorPipelineFactory(shardConn);
	}
	

	@Override
	public IQueryProcessor getAggregator() throws Exception {
		TssQueryProcessor tssQueryAggregator = new TssQueryProcessor();
		
		// The pipeline must be set here because the processor's getResults dereferences it without
		// a null check.
		tssQueryAggregator.setCollectorPipeline(tssCollectorPipelineFactory.getCollectorPipeline());
		
		return tssQueryAggregator;
	}

}

package com.fenvetra.ee.controller.query.tss;

import com.fenvetra.ee.controller.beans.agent.db.PerfDataConnection;
import com.fenvetra.ee.util.data.pipeline.IWorker;
import com.fenvetra.ee.util.data.pipeline.IWorkerFactory;

/**
 * TSS range query worker factory. It creates a worker for the given shard connection.
 * 
 *
 */
public class TssRangeQueryWorkerFactory implements IWorkerFactory {

	private final PerfDataConnection shardConn;

	/**
	 * Every worker created here uses this same shard connection.
	 */
	public TssRangeQueryWorkerFactory(PerfDataConnection shardConn) {
		this.shardConn = shardConn;
		
			
	}
	@Override
	public IWorker getWorker() throws Exception {
		// A new worker on each call. TssRangeQueryCollector relies on this to use one worker per
		// sub-filter.
		return new TssRangeQueryWorker(shardConn);
	}

}

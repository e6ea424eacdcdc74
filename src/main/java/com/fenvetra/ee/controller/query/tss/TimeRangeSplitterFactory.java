/*
 * Enum singleton that hands every caller the same TimeRangeSplitter. The splitter keeps no
 * per-call fields, so queries can share it.
 */
package com.fenvetra.ee.controller.query.tss;

import com.fenvetra.ee.util.data.pipeline.ISplitter;
import com.fenvetra.ee.util.data.pipeline.ISplitterFactory;

public enum TimeRangeSplitterFactory implements ISplitterFactory {
	
	INSTANCE;
	
	private TimeRangeSplitter timeRangeSplitter = new TimeRangeSplitter();

	@Override
	public ISplitter getSplitter() throws Exception {
		return timeRangeSplitter;
	}
}

/*
 * Enum singleton that hands every caller the same TssRangeQuerySplitter. Its only instance field
 * is the shared time-range splitter factory.
 */
package com.fenvetra.ee.controller.query.tss;

import com.fenvetra.ee.util.data.pipeline.ISplitter;
import com.fenvetra.ee.util.data.pipeline.ISplitterFactory;

public enum TssRangeQuerySplitterFactory implements ISplitterFactory {
	
	INSTANCE;
	
	private TssRangeQuerySplitter tssRangeQuerySplitter = new TssRangeQuerySplitter();

	@Override
	public ISplitter getSplitter() throws Exception {
		return tssRangeQuerySplitter;
	}
}

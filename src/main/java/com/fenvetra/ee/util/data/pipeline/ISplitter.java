package com.fenvetra.ee.util.data.pipeline;

/**
 * Splitter is used to logically split the input of the collector into chunks for the worker to process.
 *
 * @param <T> input chunk type
 * @param <K> input type
 */
public interface ISplitter<T, K> {
	public T split(K in) throws Exception;
}

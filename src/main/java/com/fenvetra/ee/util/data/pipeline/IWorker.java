package com.fenvetra.ee.util.data.pipeline;

/**
 * Workers work on a single piece (in the case of a result that can be divided into chunks, otherwise the whole input) of input.
 * They can take care of the merging of their results with the results of another worker on a piece of input.
 *
 * @param <OUT> output chunk to merge
 * @param <IN> the input chunk
 */
public interface IWorker<OUT, IN> {

    public OUT work(IN in) throws Exception;
    
    public OUT merge(OUT first, OUT second) throws Exception;    
}

package com.fenvetra.ee.util.data.pipeline;

/**
 * Query processor interface processes input and aggregates all specified collectors' results into the expected output type
 *
 * @param <OUT> the expected output type
 * @param <IN> the input type
 */
public interface IQueryProcessor<OUT, IN> {

    public void setCollectorPipeline(ICollectorPipeline collectorPipeline);
	
    public OUT getResults(IN in) throws Exception;
}

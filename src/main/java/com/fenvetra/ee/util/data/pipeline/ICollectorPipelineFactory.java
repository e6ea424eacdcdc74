package com.fenvetra.ee.util.data.pipeline;

/**
 * Provides a pipeline of {@link ICollector}s for the {@link IQueryProcessor} to use as set up by the implementor.
 *
 */
public interface ICollectorPipelineFactory {

    public ICollectorPipeline getCollectorPipeline() throws Exception;
    
}

package com.fenvetra.ee.util.data.pipeline;

/**
 * Provides the {@link IQueryProcessor} for the caller by potentially initializing the {@link ICollectorPipelineFactory} it uses, setting up an {@link ICollectorPipeline}
 * then handing back the IQueryProcessor.
 *
 */
public interface IQueryProcessorFactory {

    public IQueryProcessor getAggregator() throws Exception;
    
}

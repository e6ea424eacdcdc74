package com.fenvetra.ee.util.data.pipeline;

/**
 * A collector class that operates on a piece of information obtained locally and outputs another piece of information.
 * Optionally (having an ISplitter set up) the input is split into even chunks and information is collected in parallel (using the collector itself)
 * while an optional IWorker allows for merging of results for each of the chunks.
 *
 * @param <OUT> output type
 * @param <IN> input type
 */
public interface ICollector<OUT, IN> {

    public OUT getResults(IN in) throws Exception;
    
    public void setSplitterFactory(ISplitterFactory splitterFactory);
    
    public void setWorkerFactory(IWorkerFactory workerFactory);

}

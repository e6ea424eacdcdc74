/*
 * Supplies IWorker instances; getWorker may fail with any checked exception.
 */
package com.fenvetra.ee.util.data.pipeline;

public interface IWorkerFactory {
    public IWorker getWorker() throws Exception;
}

package com.appdynamics.cluster.pipeline;

/**
 *
 * Basic interface for pipeline processing stages
 */
public interface Stage
{

    /**
     * Pipeline never calls init; Pipeline.close calls release.
     */
    void init();
    Object process(Object object) throws StageException;
    void release();
}

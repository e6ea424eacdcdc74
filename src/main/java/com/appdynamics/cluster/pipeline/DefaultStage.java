/*
 * A pass-through stage: process returns its input unchanged, and init and release do nothing.
 */
package com.appdynamics.cluster.pipeline;

public class DefaultStage implements Stage
{
    public void init()
    {

    }

    public Object process(Object object) throws StageException
    {
        return object;
    }

    public void release()
    {

    }
}

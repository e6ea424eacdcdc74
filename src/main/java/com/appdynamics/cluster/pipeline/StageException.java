/*
 * Checked exception for pipeline stage failures that keeps a reference to the failing stage, with
 * an optional message or cause.
 */
package com.appdynamics.cluster.pipeline;

public class StageException extends Exception
{
    private Stage source;

    public StageException(Stage source)
    {
        this.source = source;
    }

    public StageException(Stage source, String message)
    {
        super(message);
        this.source = source;
    }

    public StageException(Stage source, Throwable exception)
    {
        super(exception);
        this.source = source;
    }
}

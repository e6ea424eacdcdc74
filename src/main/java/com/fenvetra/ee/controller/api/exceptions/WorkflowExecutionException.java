/*
 * Checked ServerException subtype for a failure while running a workflow; it adds no state and
 * only forwards message and cause.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class WorkflowExecutionException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public WorkflowExecutionException()
    {
        super();
    }

    public WorkflowExecutionException(String message)
    {
        super(message);
    }

    public WorkflowExecutionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public WorkflowExecutionException(Throwable cause)
    {
        super(cause);
    }
}

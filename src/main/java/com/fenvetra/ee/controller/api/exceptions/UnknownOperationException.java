/*
 * Checked ServerException subtype for an operation that is not known; it does not store the
 * operation, so the message must name it.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class UnknownOperationException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public UnknownOperationException()
    {
        super();
    }

    public UnknownOperationException(String message)
    {
        super(message);
    }

    public UnknownOperationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public UnknownOperationException(Throwable cause)
    {
        super(cause);
    }
}

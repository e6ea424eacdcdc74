/*
 * Checked ServerException subtype known only by its type; it stores no limit values, so any detail
 * lives in the message or the wrapped cause.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class LimitsOverflowException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public LimitsOverflowException()
    {
        super();
    }

    public LimitsOverflowException(String message)
    {
        super(message);
    }

    public LimitsOverflowException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public LimitsOverflowException(Throwable cause)
    {
        super(cause);
    }
}

/*
 * Derives from InternalServerException rather than directly from ServerException; its four
 * constructors only forward message and cause, and it adds no state.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class NoDataFoundException extends InternalServerException
{
    private static final long serialVersionUID = 1L;

    public NoDataFoundException()
    {
        super();
    }

    public NoDataFoundException(String message)
    {
        super(message);
    }

    public NoDataFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public NoDataFoundException(Throwable cause)
    {
        super(cause);
    }
}

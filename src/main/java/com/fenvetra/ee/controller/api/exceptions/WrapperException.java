package com.fenvetra.ee.controller.api.exceptions;

/**
 * Carries the text of an unexpected (non server) exception back to the caller.
 */
public class WrapperException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public WrapperException(String message)
    {
        super(message);
    }

    public WrapperException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

package com.fenvetra.ee.rest;

/**
 * Thrown when a request received from an agent or the controller cannot be read.
 */
public class RequestReadException extends Exception
{
    private static final long serialVersionUID = 1L;

    public RequestReadException(String message)
    {
        super(message);
    }

    public RequestReadException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RequestReadException(Throwable cause)
    {
        super(cause);
    }
}

package com.fenvetra.ee.rest;

/**
 * Thrown when the response to a request cannot be read.
 */
public class ResponseReadException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ResponseReadException(String message)
    {
        super(message);
    }

    public ResponseReadException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ResponseReadException(Throwable cause)
    {
        super(cause);
    }
}

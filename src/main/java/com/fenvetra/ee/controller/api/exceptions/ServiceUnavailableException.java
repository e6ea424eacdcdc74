/*
 * Checked ServerException subtype for a service that is unavailable; it adds no retry data or
 * fields, so the message or cause carries any detail.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class ServiceUnavailableException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public ServiceUnavailableException()
    {
        super();
    }

    public ServiceUnavailableException(String message)
    {
        super(message);
    }

    public ServiceUnavailableException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ServiceUnavailableException(Throwable cause)
    {
        super(cause);
    }
}

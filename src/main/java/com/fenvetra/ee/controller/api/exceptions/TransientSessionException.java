/*
 * Checked ServerException subtype tied to a transient session; it adds no fields, so handlers can
 * react only to its type, message and cause.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class TransientSessionException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public TransientSessionException()
    {
        super();
    }

    public TransientSessionException(String message)
    {
        super(message);
    }

    public TransientSessionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TransientSessionException(Throwable cause)
    {
        super(cause);
    }
}

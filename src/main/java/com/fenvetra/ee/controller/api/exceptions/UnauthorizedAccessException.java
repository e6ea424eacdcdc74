/*
 * Checked ServerException subtype for access that is not authorized; unlike PermissionException it
 * records no action or entity, only message and cause.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class UnauthorizedAccessException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public UnauthorizedAccessException()
    {
        super();
    }

    public UnauthorizedAccessException(String message)
    {
        super(message);
    }

    public UnauthorizedAccessException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public UnauthorizedAccessException(Throwable cause)
    {
        super(cause);
    }
}

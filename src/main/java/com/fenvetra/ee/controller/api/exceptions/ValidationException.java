/*
 * Checked ServerException subtype for failed validation; it holds no list of failing fields, only
 * the message and the cause.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class ValidationException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public ValidationException()
    {
        super();
    }

    public ValidationException(String message)
    {
        super(message);
    }

    public ValidationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ValidationException(Throwable cause)
    {
        super(cause);
    }
}

/*
 * Checked ServerException subtype for an invalid scope condition; it adds no fields, so callers
 * can tell it apart only by its type, and each constructor just forwards message and cause.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class InvalidScopeConditionException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public InvalidScopeConditionException()
    {
        super();
    }

    public InvalidScopeConditionException(String message)
    {
        super(message);
    }

    public InvalidScopeConditionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InvalidScopeConditionException(Throwable cause)
    {
        super(cause);
    }
}

/*
 * Adds no fields or behaviour to ServerException. Each of its four constructors forwards its
 * message, its cause or both unchanged, so callers can tell this case apart only by catching this
 * exact type.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class EventCategoryNotFoundException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public EventCategoryNotFoundException()
    {
        super();
    }

    public EventCategoryNotFoundException(String message)
    {
        super(message);
    }

    public EventCategoryNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public EventCategoryNotFoundException(Throwable cause)
    {
        super(cause);
    }
}

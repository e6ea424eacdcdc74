/*
 * Checked ServerException subtype for an object that already exists; it holds no reference to that
 * object, so any detail must go into the message or cause.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class ObjectAlreadyExistsException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public ObjectAlreadyExistsException()
    {
        super();
    }

    public ObjectAlreadyExistsException(String message)
    {
        super(message);
    }

    public ObjectAlreadyExistsException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ObjectAlreadyExistsException(Throwable cause)
    {
        super(cause);
    }
}

/*
 * Checked ServerException subtype for an object that cannot be found; it stores no identifier, so
 * the message or cause must carry which object was meant.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class ObjectNotFoundException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public ObjectNotFoundException()
    {
        super();
    }

    public ObjectNotFoundException(String message)
    {
        super(message);
    }

    public ObjectNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ObjectNotFoundException(Throwable cause)
    {
        super(cause);
    }
}

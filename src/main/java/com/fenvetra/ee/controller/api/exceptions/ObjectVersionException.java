/*
 * Checked ServerException subtype concerning an object's version; it keeps no version numbers
 * itself and only forwards message and cause.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class ObjectVersionException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public ObjectVersionException()
    {
        super();
    }

    public ObjectVersionException(String message)
    {
        super(message);
    }

    public ObjectVersionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ObjectVersionException(Throwable cause)
    {
        super(cause);
    }
}

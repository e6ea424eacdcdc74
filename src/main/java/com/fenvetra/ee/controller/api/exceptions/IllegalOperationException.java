/*
 * A ServerException subtype with no state of its own. Each constructor forwards its message, its
 * cause, both or neither to the parent, so a catch block can pick out this case by its type alone.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class IllegalOperationException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public IllegalOperationException()
    {
        super();
    }

    public IllegalOperationException(String message)
    {
        super(message);
    }

    public IllegalOperationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public IllegalOperationException(Throwable cause)
    {
        super(cause);
    }
}

/*
 * A ServerException subtype with no fields. Each of its four constructors forwards a message, a
 * cause, both or neither unchanged to the parent, so catching it separates this case only by type.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class InvalidArgumentException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public InvalidArgumentException()
    {
        super();
    }

    public InvalidArgumentException(String message)
    {
        super(message);
    }

    public InvalidArgumentException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InvalidArgumentException(Throwable cause)
    {
        super(cause);
    }
}

/*
 * Adds no fields or behaviour to ServerException. Its four constructors hand a message, a cause,
 * both or neither unchanged to the parent, so only its type sets it apart when caught.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class IllegalObjectStateException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public IllegalObjectStateException()
    {
        super();
    }

    public IllegalObjectStateException(String message)
    {
        super(message);
    }

    public IllegalObjectStateException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public IllegalObjectStateException(Throwable cause)
    {
        super(cause);
    }
}

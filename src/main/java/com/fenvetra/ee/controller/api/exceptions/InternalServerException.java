/*
 * Adds nothing to ServerException but its type. Its four constructors pass a message, a cause,
 * both or neither straight to the parent, keeping whatever cause chain the caller supplies.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class InternalServerException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public InternalServerException()
    {
        super();
    }

    public InternalServerException(String message)
    {
        super(message);
    }

    public InternalServerException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InternalServerException(Throwable cause)
    {
        super(cause);
    }
}

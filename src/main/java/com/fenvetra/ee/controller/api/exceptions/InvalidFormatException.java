/*
 * Checked ServerException subtype for input in a format that is not accepted; its four
 * constructors only forward message and cause to ServerException and add no state.
 */
package com.fenvetra.ee.controller.api.exceptions;

public class InvalidFormatException extends ServerException
{
    private static final long serialVersionUID = 1L;

    public InvalidFormatException()
    {
        super();
    }

    public InvalidFormatException(String message)
    {
        super(message);
    }

    public InvalidFormatException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InvalidFormatException(Throwable cause)
    {
        super(cause);
    }
}

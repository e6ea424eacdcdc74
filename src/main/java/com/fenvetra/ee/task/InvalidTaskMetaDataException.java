package com.fenvetra.ee.task;

/**
 * Thrown when a task definition (XML) is invalid or cannot be read.
 */
public class InvalidTaskMetaDataException extends Exception
{
    private static final long serialVersionUID = 1L;

    public InvalidTaskMetaDataException(String message)
    {
        super(message);
    }

    public InvalidTaskMetaDataException(Throwable cause)
    {
        super(cause);
    }

    public InvalidTaskMetaDataException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

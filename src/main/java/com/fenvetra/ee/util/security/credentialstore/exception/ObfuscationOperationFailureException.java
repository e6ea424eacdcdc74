package com.fenvetra.ee.util.security.credentialstore.exception;

/**
 * Thrown when an obfuscated value cannot be read.
 */
public class ObfuscationOperationFailureException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ObfuscationOperationFailureException(String message)
    {
        super(message);
    }

    public ObfuscationOperationFailureException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

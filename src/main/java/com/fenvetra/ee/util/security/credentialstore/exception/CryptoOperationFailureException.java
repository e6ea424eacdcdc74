package com.fenvetra.ee.util.security.credentialstore.exception;

/**
 * Thrown when a value cannot be encrypted or decrypted.
 */
public class CryptoOperationFailureException extends java.security.GeneralSecurityException
{
    private static final long serialVersionUID = 1L;

    public CryptoOperationFailureException(String message)
    {
        super(message);
    }

    public CryptoOperationFailureException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

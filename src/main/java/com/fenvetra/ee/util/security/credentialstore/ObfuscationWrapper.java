// Stand-in: the scheme that obfuscates credential-store passwords is not in this tree, and no
// decoder for it is written. Every password is refused, so the callers report the key store as
// not configured and leave encryption off.
package com.fenvetra.ee.util.security.credentialstore;

import com.fenvetra.ee.util.security.credentialstore.exception.ObfuscationOperationFailureException;

public final class ObfuscationWrapper
{
    private ObfuscationWrapper()
    {
    }

    public static String deobfuscateString(String obfuscated) throws ObfuscationOperationFailureException
    {
        throw new ObfuscationOperationFailureException("No scheme is available to read an obfuscated password");
    }
}

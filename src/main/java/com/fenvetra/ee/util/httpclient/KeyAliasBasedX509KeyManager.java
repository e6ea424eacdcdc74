/*
 * Wraps another X509KeyManager and changes only client alias selection. During a TLS handshake it
 * returns the configured alias whatever key types or issuers the server asks for. The TLS stack
 * then fetches that alias's chain and key through getCertificateChain and getPrivateKey, which
 * pass to the delegate like every other method.
 */
package com.fenvetra.ee.util.httpclient;

import com.fenvetra.ee.util.logging.ILogger;

import javax.net.ssl.X509KeyManager;
import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Key manager that always presents the client key of the configured alias.
 */
public class KeyAliasBasedX509KeyManager implements X509KeyManager
{
    private final X509KeyManager delegate;
    private final String keyAlias;
    private final ILogger logger;

    public KeyAliasBasedX509KeyManager(X509KeyManager delegate, String keyAlias, ILogger logger)
    {
        this.delegate = delegate;
        this.keyAlias = keyAlias;
        this.logger = logger;
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
    {
        // The guard means the message string is built only when debug logging is on.
        if (logger != null && logger.isDebugEnabled())
        {
            logger.debug("Choosing client key alias: " + keyAlias);
        }
        // keyType, issuers and socket are ignored; a null keyAlias comes back as null, which the
        // TLS stack takes as no client alias chosen.
        return keyAlias;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers)
    {
        return delegate.getClientAliases(keyType, issuers);
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers)
    {
        return delegate.getServerAliases(keyType, issuers);
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
    {
        return delegate.chooseServerAlias(keyType, issuers, socket);
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias)
    {
        return delegate.getCertificateChain(alias);
    }

    @Override
    public PrivateKey getPrivateKey(String alias)
    {
        return delegate.getPrivateKey(alias);
    }
}

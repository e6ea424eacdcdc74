/*
 * Keeps the behaviour of EasySSLProtocolSocketFactory except that connectSocket always passes null
 * as the local address to the superclass.
 */
package com.fenvetra.ee.util.httpclient;

import com.fenvetra.ee.util.logging.ILogger;

import org.apache.http.HttpHost;
import org.apache.http.protocol.HttpContext;

import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * SSL socket factory that ignores the local address: sockets are never bound to a local address.
 */
public class NoLocalBindEasySSLProtocolSocketFactory extends EasySSLProtocolSocketFactory
{
    private final ILogger logger;

    public NoLocalBindEasySSLProtocolSocketFactory(ILogger logger, SSLContext sslContext)
    {
        super(logger, sslContext);
        this.logger = logger;
    }

    @Override
    public Socket connectSocket(int connectTimeout, Socket socket, HttpHost httpHost, InetSocketAddress remoteAddress,
                                InetSocketAddress localAddress, HttpContext httpContext) throws IOException
    {
        // Logs only when a local address was actually given and dropped, and only at debug level.
        if (localAddress != null && logger != null && logger.isDebugEnabled())
        {
            logger.debug("connectSocket called, ignoring localAddress = " + localAddress);
        }
        // Every argument except the local address reaches the superclass unchanged.
        return super.connectSocket(connectTimeout, socket, httpHost, remoteAddress, null, httpContext);
    }
}

/*
 * Socket factory for the Apache client that opens plain sockets and upgrades them to TLS using the
 * SSLContext passed in. connectSocket binds and connects a plain socket. It then either starts the
 * handshake on an existing SSLSocket or wraps the plain one through createLayeredSocket, which
 * turns on HTTPS host name checking and a read timeout before handshaking. When debug logging is
 * on, enabled cipher suites and protocols are logged, and a listener reports the negotiated ones
 * once the handshake completes.
 */
package com.fenvetra.ee.util.httpclient;

import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.logging.SysOutLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

public class EasySSLProtocolSocketFactory implements LayeredConnectionSocketFactory {

	/**
	 * The logger to use to log output.
	 */
	private ILogger logger = new SysOutLogger(EasySSLProtocolSocketFactory.class.getName());
	private SSLContext sslcontext = null;

        /**
         * Read timeout in milliseconds (60 seconds), applied to both plain and layered sockets.
         */
        private static final int DEFAULT_SOCKET_TIMEOUT = 60000;

	/**
	 * Constructor for EasySSLProtocolSocketFactory.
	 */
	public EasySSLProtocolSocketFactory(ILogger logger, SSLContext sslContext) {
		super();
		// A null logger keeps the default console logger created above.
		if (logger != null) {
			this.logger = logger;
		}
		sslcontext = sslContext;
	}

    @Override
    public boolean equals(Object obj) {
        // Any two instances compare equal whatever logger or context they hold, and hashCode
        // returns a class-wide constant to match.
        return ((obj != null) && obj.getClass().equals(EasySSLProtocolSocketFactory.class));
    }

    @Override
    public int hashCode() {
        return EasySSLProtocolSocketFactory.class.hashCode();
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String host, int port, HttpContext httpContext) throws IOException {
        // Passing true makes closing the TLS socket also close the underlying socket.
        SSLSocket sslSock = (SSLSocket) sslcontext.getSocketFactory().createSocket(socket, host, port, true);
        SSLParameters sslParams = sslSock.getSSLParameters();
        // With the HTTPS algorithm set, the handshake checks the server certificate against the
        // host name given here.
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        sslSock.setSSLParameters(sslParams);
        sslSock.setSoTimeout(DEFAULT_SOCKET_TIMEOUT);        
        if (logger.isDebugEnabled()) {

			// The listener is attached before startHandshake so that it sees this handshake's
			// completion.
			sslSock.addHandshakeCompletedListener(new HandshakeCompletedCallbackHandler(sslSock));
			logCipherSuites("EasySSLSocketFactory-layeredSocket-EnabledCipherSuites", sslSock.getEnabledCipherSuites());
			logProtocols("EasySSLSocketFactory-layeredSocket-EnabledProtocols", sslSock.getEnabledProtocols());
		}

		sslSock.startHandshake();
        
        return sslSock;
    }

    @Override
    public Socket createSocket(HttpContext httpContext) throws IOException {
        Socket socket = SocketFactory.getDefault().createSocket();
        socket.setSoTimeout(DEFAULT_SOCKET_TIMEOUT);
        return socket;
    }

    @Override
    public Socket connectSocket(int connectTimeout, Socket socket, HttpHost httpHost, InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext httpContext) throws IOException {
        // A null socket argument is replaced by a fresh plain socket carrying the default timeout.
        Socket sock = ((socket != null) ? socket : createSocket(httpContext));
        if (localAddress != null) {
            sock.bind(localAddress);
        }
        try {
            sock.connect(remoteAddress, connectTimeout);
        } catch (IOException ex) {
            // On a failed connect the socket is closed, any close error is ignored, and the
            // original exception is rethrown.
            try {
                sock.close();
            } catch (IOException ex2) {
                ;
            }
            throw ex;
        }

        if (sock instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) sock;
			
			if (logger.isDebugEnabled()) {
				sslSocket.addHandshakeCompletedListener(new HandshakeCompletedCallbackHandler(sslSocket));
				logCipherSuites("EasySSLSocketFactory-EnabledCipherSuites", sslSocket.getEnabledCipherSuites());
				logProtocols("EasySSLSocketFactory-EnabledProtocols", sslSocket.getEnabledProtocols());
			}

			sslSocket.startHandshake();

			return sock;
		}
		if (logger.isDebugEnabled()) {
                    logger.debug("Changing socket into SSLSocket: " + sock);
		}
                 
        // The host name, not the resolved address, is handed on, so the certificate host check
        // uses it.
        return createLayeredSocket(sock, httpHost.getHostName(), remoteAddress.getPort(), httpContext);

    }

	protected class HandshakeCompletedCallbackHandler implements HandshakeCompletedListener {

		private SSLSocket socket;

		public HandshakeCompletedCallbackHandler(SSLSocket socket) {
			this.socket = socket;
		}

		public void handshakeCompleted(HandshakeCompletedEvent event) {
			if (logger.isDebugEnabled()) {
				SSLSession session = socket.getSession();
				logger.debug("SSL Handshake Cipher Suite: " + session.getCipherSuite() + " - SSL Handshake Protocol: " + session.getProtocol());
			}
		}
	}

	protected final void logCipherSuites(String prefix, String[] cipherSuites) {
		if (logger.isDebugEnabled()) {
			logger.debug("SSL CipherSuites for: " + prefix + " - " + Arrays.toString(cipherSuites));
		}
	}

	protected final void logProtocols(String prefix, String[] sslProtocols) {
		if (logger.isDebugEnabled()) {
			logger.debug("SSL Protocols for: " + prefix + " - " + Arrays.toString(sslProtocols));
		}
	}
}

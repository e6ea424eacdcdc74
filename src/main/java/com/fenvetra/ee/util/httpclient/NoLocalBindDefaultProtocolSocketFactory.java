/*
 * Connection socket factory whose host-and-port methods open a new plain socket to the target with
 * the default Socket constructor. They ignore any local address, local port or connection
 * parameters passed in and log that at debug level.
 */
package com.fenvetra.ee.util.httpclient;

import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.http.HttpHost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

public class NoLocalBindDefaultProtocolSocketFactory 
                    implements ConnectionSocketFactory {


	private final ILogger logger;

	public NoLocalBindDefaultProtocolSocketFactory(ILogger logger) {
		this.logger = logger;
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
			throws IOException, UnknownHostException {
		// The local address and port are only logged, never bound, so the operating system picks
		// the local end.
		logger.debug("createSocket called. host = " + host + ", port = " + port + ", ignoring localAddress = " + (localAddress != null ? localAddress.toString() : "null") + ", ignoring localPort = " + localPort);
		try {
			return new Socket(host, port);
		} catch (IOException e) {
			logger.error("Error creating socket: " + e.getMessage());
			throw e;
		}
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
			throws IOException, UnknownHostException, ConnectTimeoutException {
		// Timeouts in the parameters are not applied, so the connect uses no explicit timeout.
		logger.debug("createSocket called with HttpConnectionParams -- ignoring the timeout value and proceeding");
		return new Socket(host, port);
	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException, IOException {
		logger.debug("createSocket called with just host and port. proceeding..");
                return new Socket(host, port);
	}

        @Override
        public Socket createSocket(HttpContext httpc) throws IOException {
            return null;
        }

        @Override
        public Socket connectSocket(int i, Socket socket, HttpHost hh, InetSocketAddress inetsa, InetSocketAddress inetsa1, HttpContext hc) throws IOException {
            return null;
        }

}

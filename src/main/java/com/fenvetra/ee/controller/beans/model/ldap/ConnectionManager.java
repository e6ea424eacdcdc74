/*
 * Decorates another LDAPOperation. execute opens a plain or TLS connection with timeouts from the
 * configuration and system properties, then binds with override or configured credentials. It
 * hands a Connection wrapper to the wrapped operation, runs it, and closes the socket in every
 * case. Failures become LDAPAccessException typed as security violation, invalid connection config
 * or search failure. Because it opens its own connection, it refuses one passed in.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.constants.LDAPExceptionType;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.LDAPAccessException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.util.ssl.SSLUtil;

import java.security.GeneralSecurityException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang.StringUtils;

public class ConnectionManager implements LDAPOperation {

	private static final String LDAP_CONNECTION_TIMEOUT = "appdynamics.controller.ldap.connection.timeout";
	private static final String LDAP_RESPONSE_TIMEOUT = "appdynamics.controller.ldap.response.timeout";
	private static final String LDAP_CLIENT_PROTOCOLS = "jdk.tls.client.protocols";
	/**
	 * Both timeouts are in milliseconds, with defaults of 60000 for connect and 180000 for
	 * response unless the system property is set. A non-numeric value makes class initialisation
	 * fail with NumberFormatException.
	 */
	private static final int CONNECTION_TIMEOUT = Integer.parseInt(System.getProperty(LDAP_CONNECTION_TIMEOUT, "60000"));
	private static final int RESPONSE_TIMEOUT = Integer.parseInt(System.getProperty(LDAP_RESPONSE_TIMEOUT, "180000"));
	private static final Logger logger = Logger.getLogger(ConnectionManager.class.getName());

	private final LDAPOperation operation;
	private final LDAPConfiguration config;
	private final String overrideDN;
	private final String overridePassword;

	public ConnectionManager(LDAPOperation operation, LDAPConfiguration configuration) {
		this(operation, configuration, null, null);
	}

	public ConnectionManager(LDAPOperation operation, LDAPConfiguration configuration, String dn,
			String password) {
		this.operation = operation;
		this.config = configuration;
		this.overrideDN = dn;
		this.overridePassword = password;
	}

	@Override
	public void execute() throws ServerException {
		LDAPConnection ldapConnection = null;

		LDAPConnectionOptions options = new LDAPConnectionOptions();
		options.setAllowConcurrentSocketFactoryUse(true);
		options.setUseSynchronousMode(true);
		options.setAbandonOnTimeout(true);
		// The configured connect timeout wins only when it is positive; for example, 0 falls back
		// to CONNECTION_TIMEOUT.
		options.setConnectTimeoutMillis(config.getConnectionConfig().getConnectionTimeOut() > 0 ? config
				.getConnectionConfig().getConnectionTimeOut() : CONNECTION_TIMEOUT);
		options.setResponseTimeoutMillis(RESPONSE_TIMEOUT);
		if (config.getConnectionConfig().isEnableReferrals()) {
			options.setFollowReferrals(true);
			options.setReferralHopLimit(config.getConnectionConfig().getMaxReferralHops());
		}
		try {
			if (config.getConnectionConfig().isUseSSL()) {
				// uses the JVM's default trust store to validate the server certificate
				SSLUtil sslUtil = new SSLUtil();
				// If jdk.tls.client.protocols is set to a single protocol, it is passed as the protocol
				// for the socket factory. A blank value or a comma-separated list uses the SSLUtil default.
				String sslProtocol = System.getProperty(LDAP_CLIENT_PROTOCOLS);
				SSLSocketFactory sslSocketFactory;
				if (StringUtils.isBlank(sslProtocol) || sslProtocol.indexOf(',') >= 0) {
					sslSocketFactory = sslUtil.createSSLSocketFactory();
				} else {
					sslSocketFactory = sslUtil.createSSLSocketFactory(sslProtocol);
				}
				ldapConnection = new LDAPConnection(sslSocketFactory, options, config.getConnectionConfig()
						.getHost(), config.getConnectionConfig().getPort());
			} else {
				ldapConnection = new LDAPConnection(options, config.getConnectionConfig().getHost(),
						config.getConnectionConfig().getPort());
			}
			// DN and password are chosen independently, so an override DN with an empty override
			// password is paired with the configured password.
			String bindDn = StringUtils.isEmpty(overrideDN) ? config.getConnectionConfig().getBindDN()
					: overrideDN;
			String password = StringUtils.isEmpty(overridePassword) ?  config.getConnectionConfig().getPassword()
					: overridePassword;
			BindResult auth = ldapConnection.bind(bindDn, password);
			// A bind result whose code leaves the connection unusable is reported as UNKNOWN;
			// UnboundID normally throws LDAPException from bind itself on failure, which is
			// handled below.
			if (!auth.getResultCode().isConnectionUsable()) {
				throw new LDAPAccessException("Not able to connect " + auth.getResultCode(),
						LDAPExceptionType.UNKNOWN);
			}
			// The wrapped operation runs inside the try, so the connection it was given is closed
			// as soon as execute returns or throws.
			Connection connection = new Connection(ldapConnection, this.config);
			operation.setConnection(connection);
			operation.execute();

		} catch (GeneralSecurityException e) {
			logger.log(Level.FINE, "ConnectionManager:doConnect - ", e);
			throw new LDAPAccessException(e.getMessage(), LDAPExceptionType.SECURITY_VIOLATION);
		} catch (LDAPException le) {
			// LDAPException covers connect, bind and request errors and is reported as an invalid
			// connection configuration.
			logger.log(Level.FINE, "ConnectionManager:doConnect - ", le);
			throw new LDAPAccessException(le.getMessage(), LDAPExceptionType.INVALID_CONNECTION_CONFIG);
		} catch (Exception e) {
			// This also catches the LDAPAccessException thrown above and any ServerException from
			// the wrapped operation, rewrapping them as SEARCH_FAILURE.
			logger.log(Level.FINE, "ConnectionManager:execute  ", e);
			throw new LDAPAccessException(e, LDAPExceptionType.SEARCH_FAILURE);
		} finally {
			if (ldapConnection != null) {
				ldapConnection.close();
			}
		}
	}

	@Override
	public void setConnection(Connection connection) throws ServerException {
		// The manager creates its own connection in execute, so injecting one is rejected.
		throw new IllegalOperationException("setConnection: invalid operation ");
	}

}

/*
 * Sends a verification query for an account to a given URL as a JSON PUT on a shared thread pool,
 * so callers of verify never wait on the network. The host name and the pool are set once, when
 * the class loads, and every call through the single getInstance object shares them. Failures and
 * non-200 replies are only logged and are never reported back to the caller.
 */
package com.appdynamics.eventsvc.verifiers;

import com.appdynamics.controller.eventsvc.verifier.DTO;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.googlecode.protobuf.format.JsonFormat;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VerifierAsyncClient {
	public static final String SEMI_COLON = ";";
	private static final Logger logger = Logger.getLogger(VerifierAsyncClient.class.getName());
	private static final VerifierAsyncClient INSTANCE = new VerifierAsyncClient();

	/**
	 * Returns the canonical local host name. A lookup failure is rethrown unchecked, and because
	 * this runs during static initialization the class then fails to load.
	 */
	private static String getControllerHostName() {
		try {
			return InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException ex) {
			throw new RuntimeException("Unable to get local host name", ex);
		}
	}

	private static final String hostName = getControllerHostName();
	/**
	 * The pool's thread limits come from the controller flag, read once at class load.
	 */
	private static final ExecutorService verifierExecutorService = ExecutorRegistry.getInstance().registerExecutorIfAbsent("eventsvc-verifier-client",
			ExecutorConfig.builder().threadLimits(ControllerFlags.getInstance().getControllerEventsvcVerifierThreadPool()).build()).get();

	public static VerifierAsyncClient getInstance() {
		return INSTANCE;
	}

	public void verify(String url, AccountProto.Account account, DTO.VerificationQuery.Builder queryBuilder) {
		verifierExecutorService.submit(() -> {
			try {
				// The caller's builder is filled here, on the worker thread, with this host and
				// the account's name and key, after verify has already returned.
				queryBuilder.setControllerHost(hostName).setAccount(
						DTO.ElasticSearchAccount.newBuilder()
								.setGlobalAccountName(account.getGlobalAccountName())
								.setAccessKey(account.getAccessKey()));

				ClientResponse response = null;
				try {
					response = new Client().resource(url).entity(JsonFormat.printToString(queryBuilder.build()), "application/json").put(ClientResponse.class);

					if (ClientResponse.Status.OK.getStatusCode() != response.getStatus()) {
						logger.warning("Controller Event verification " + url + " returns " + response.getStatus());
					}
				} finally {
					// The response stays null if the PUT itself threw, so only a response that was
					// actually received gets closed.
					if (response != null) {
						response.close();
					}
				}

			} catch (Exception ex) {
				logger.log(Level.WARNING, "Controller verification " + url + " send failure", ex);
			}
			// Returning null makes the lambda a Callable. Its Future is dropped, so nothing
			// reaches the caller.
			return null;
		});
	}
}

/*
 * Hands out federation clients: each method constructs a new FeignFederationClient with the
 * injected FederationResourceBuilder, built either from a FederatedFriendConfig or from an
 * explicit protocol, host, port and API key. No client is cached, so every call builds fresh
 * proxies.
 */
package com.fenvetra.ee.controller.beans.federation;

import com.appdynamics.apm.federation.api.FederatedFriendConfig;
import com.appdynamics.apm.federation.api.FederationCrossControllerResource;
import com.appdynamics.apm.federation.api.FederationFriendConfigResource;
import com.appdynamics.apm.federation.api.IFederationClientFactory;
import com.google.inject.Inject;

public class FeignFederationClientFactory implements IFederationClientFactory {
	
	private final FederationResourceBuilder federationResourceBuilder;

	@Inject
	FeignFederationClientFactory(FederationResourceBuilder federationResourceBuilder) {
		this.federationResourceBuilder = federationResourceBuilder;
	}

	@Override
	public FederationCrossControllerResource getFederationCrossControllerClient(FederatedFriendConfig federatedFriendConfig) {
		return new FeignFederationClient(federationResourceBuilder, federatedFriendConfig);
	}
	
	public FederationCrossControllerResource getFederationCrossControllerClient(String protocol, String host, int port,
			String apiKey) {
		return new FeignFederationClient(federationResourceBuilder, protocol, host, port, apiKey);
	}

	@Override
	public FederationFriendConfigResource getFederationConfigClient(FederatedFriendConfig federatedFriendConfig) {
		// The result is the same client class the cross-controller methods return, since it
		// implements both interfaces, but callers see only the interface they asked for.
		return new FeignFederationClient(federationResourceBuilder, federatedFriendConfig);
	}

	@Override
	public FederationFriendConfigResource getFederationConfigClient(String protocol, String host, int port,
			String apiKey) {
		return new FeignFederationClient(federationResourceBuilder, protocol, host, port, apiKey);
	}
}

/*
 * Builds typed clients for a friend controller, either from a stored friend configuration or from
 * an explicit protocol, host, port and API key.
 */
package com.appdynamics.apm.federation.api;

public interface IFederationClientFactory {

    FederationCrossControllerResource getFederationCrossControllerClient(FederatedFriendConfig federatedFriendConfig);

    FederationFriendConfigResource getFederationConfigClient(FederatedFriendConfig federatedFriendConfig);

    FederationFriendConfigResource getFederationConfigClient(String protocol, String host, int port, String apiKey);
}

/*
 * Gives one client object for a federation friend controller that implements both the
 * cross-controller and the friend-configuration resource interfaces. At construction it asks
 * FederationResourceBuilder for two proxies aimed at the same protocol, host, port and API key but
 * under different base paths. Every interface method forwards its arguments to one of those
 * proxies and returns the result unchanged. Cross-controller calls (backend resolution, entity
 * status, tier and BT health, snapshot lookups) go to one proxy, and friendship and configuration
 * calls go to the other. The two constructors differ only in whether the endpoint comes from a
 * FederatedFriendConfig or from explicit values.
 */
package com.fenvetra.ee.controller.beans.federation;

import com.appdynamics.apm.federation.api.CreateApiKeyRequest;
import com.appdynamics.apm.federation.api.FederatedBtAndTierHealthResult;
import com.appdynamics.apm.federation.api.FederatedBtAndTierHealthResultAccount;
import com.appdynamics.apm.federation.api.FederatedFriendConfig;
import com.appdynamics.apm.federation.api.FederatedSelfBackendResolutionRequest;
import com.appdynamics.apm.federation.api.FederatedSelfBackendResolutionResponseData;
import com.appdynamics.apm.federation.api.FederatedTierHealthRequestData;
import com.appdynamics.apm.federation.api.FederatedTierHealthRequestDataAccount;
import com.appdynamics.apm.federation.api.FederationCrossControllerResource;
import com.appdynamics.apm.federation.api.FederationEntityStatus;
import com.appdynamics.apm.federation.api.FederationEntityStatusRequest;
import com.appdynamics.apm.federation.api.FederationFriendConfigResource;
import com.appdynamics.apm.federation.api.FederationSnapshotChildRsdGuid;
import com.appdynamics.apm.federation.api.MutualFriendshipRequest;
import com.appdynamics.apm.federation.api.OneWayFriendshipRequest;
import com.appdynamics.apm.federation.api.OneWayFriendshipResponse;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.IOException;
import java.util.Set;

import javax.ws.rs.core.Response;

public class FeignFederationClient implements FederationCrossControllerResource, FederationFriendConfigResource {

	/**
	 * These are the base paths handed to the builder: cross-controller calls sit under the
	 * crosscontroller sub-path, and friendship calls sit directly under the federation path.
	 */
	private static final String REST_FEDERATION_CROSSCONTROLLER = "/controller/rest/federation/crosscontroller";
	private static final String REST_FEDERATION_FRIENDSHIP = "/controller/rest/federation";
	private FederationResourceBuilder federationResourceBuilder;
	private FederationCrossControllerResource federationCrossControllerResource;
	private FederationFriendConfigResource federationFriendConfigResource;

	FeignFederationClient(FederationResourceBuilder federationResourceBuilder, FederatedFriendConfig federatedFriendConfig) {
		// The builder field must be set before the helper calls below, because both helpers read
		// the field rather than taking the builder as a parameter.
		this.federationResourceBuilder = federationResourceBuilder;
		federationCrossControllerResource =
				getFederationCrossControllerResource(federatedFriendConfig.getFriendControllerProtocol(),
						federatedFriendConfig.getFriendControllerHost(),
						federatedFriendConfig.getFriendControllerPort(),
						federatedFriendConfig.getFriendApiKey());
		// Both proxies are built from the same four endpoint values, so one friend config yields
		// one host and key for both interfaces.
		federationFriendConfigResource = getFederationFriendshipResource(federatedFriendConfig.getFriendControllerProtocol(),
				federatedFriendConfig.getFriendControllerHost(),
				federatedFriendConfig.getFriendControllerPort(),
				federatedFriendConfig.getFriendApiKey());
	}

	FeignFederationClient(FederationResourceBuilder federationResourceBuilder,
			String protocol, String host, int port, String apiKey) {
		// The same ordering rule applies here as in the other constructor, and the explicit values
		// go to the builder unchanged, with no validation in this class.
		this.federationResourceBuilder = federationResourceBuilder;
		federationCrossControllerResource =
				getFederationCrossControllerResource(protocol,
						host,
						port,
						apiKey);
		federationFriendConfigResource = getFederationFriendshipResource(protocol,
				host,
				port,
				apiKey);
	}

	@Override
	public Set<FederatedSelfBackendResolutionResponseData> performFederatedSelfBackendResolution(
			FederatedSelfBackendResolutionRequest federatedSelfBackResolution) {
		// Forwarded to the cross-controller proxy; whatever the proxy returns or throws reaches
		// the caller untouched.
		return federationCrossControllerResource.performFederatedSelfBackendResolution(federatedSelfBackResolution);
	}

	@Override
	public Set<FederationEntityStatus> getFederationEntityStatus(FederationEntityStatusRequest entityStatusRequest)
			throws IOException {
		// Any IOException raised by the proxy propagates as is, with no retry or wrapping in this
		// class.
		return federationCrossControllerResource.getFederationEntityStatus(entityStatusRequest);
	}

	@Override
	public FederatedBtAndTierHealthResult getTierHealth(FederatedTierHealthRequestData requestData) throws IOException {
		return federationCrossControllerResource.getTierHealth(requestData);
	}

	@Override
	public FederatedBtAndTierHealthResultAccount getTierAndBtHealthForAccountFlowMap(FederatedTierHealthRequestDataAccount requestData) throws IOException {
		return federationCrossControllerResource.getTierAndBtHealthForAccountFlowMap(requestData);
	}

	/**
	 * Builds the proxy for FederationCrossControllerResource rooted at the cross-controller base
	 * path. It is called only from the constructors, so each client keeps the same proxy for its
	 * lifetime.
	 */
	private FederationCrossControllerResource getFederationCrossControllerResource(String protocol, String host, int port, String friendApiKey) {
		return federationResourceBuilder.getResource(FederationCrossControllerResource.class, protocol, host, port, friendApiKey, REST_FEDERATION_CROSSCONTROLLER);
	}

	@Override
	public OneWayFriendshipResponse establishOneWayFriendship(OneWayFriendshipRequest friendshipRequest)
			throws ServerException {
		// This method and the other friendship methods use the friend-configuration proxy, so they
		// target the federation base path rather than the crosscontroller one.
		return federationFriendConfigResource.establishOneWayFriendship(friendshipRequest);
	}

	@Override
	public Response exportFederationFriendsInfo(String accountGuid) throws ServerException {
		// The JAX-RS Response from the proxy is returned as is, leaving status checks and entity
		// reading to the caller.
		return federationFriendConfigResource.exportFederationFriendsInfo(accountGuid);
	}

	@Override
	public Response findFederatedFriendsConfigRecord(String configKey) throws ServerException {
		return federationFriendConfigResource.findFederatedFriendsConfigRecord(configKey);
	}

	@Override
	public Response createApiKeyForFederation(CreateApiKeyRequest request) throws ServerException {
		return federationFriendConfigResource.createApiKeyForFederation(request);
	}

	private FederationFriendConfigResource getFederationFriendshipResource(String protocol, String host, int port,
			String friendApiKey) {
		return federationResourceBuilder.getResource(FederationFriendConfigResource.class,
				protocol, host, port, friendApiKey, REST_FEDERATION_FRIENDSHIP);
	}

	@Override
	public boolean deleteOneWayFriendship(String accountKey, String friendAccountKey) throws ServerException {
		return this.federationFriendConfigResource.deleteOneWayFriendship(accountKey, friendAccountKey);
	}

	@Override
	public Response establishMutualFriendship(MutualFriendshipRequest request) throws ServerException {
		return this.federationFriendConfigResource.establishMutualFriendship(request);
	}

	@Override
	public Response deleteMutualFriendship(String accountKey, String friendAccountKey) throws ServerException {
		return this.federationFriendConfigResource.deleteMutualFriendship(accountKey, friendAccountKey);
	}

	@Override
	public FederationSnapshotChildRsdGuid getChildRsdGuidByParentRsdGuidAndExitSequence (String parentSnapshotGuid, String parentSnapshotSequence) {
		// This call is served by the cross-controller proxy even though it sits after the
		// friendship methods, and it declares no checked exception.
		return this.federationCrossControllerResource.getChildRsdGuidByParentRsdGuidAndExitSequence(parentSnapshotGuid, parentSnapshotSequence);
	}
}

package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import javax.ws.rs.core.Response;

public interface FederationFriendConfigResource {

    Response exportFederationFriendsInfo(String accountGuid) throws ServerException;

    Response findFederatedFriendsConfigRecord(String configKey) throws ServerException;

    Response createApiKeyForFederation(CreateApiKeyRequest request) throws ServerException;

    OneWayFriendshipResponse establishOneWayFriendship(OneWayFriendshipRequest request) throws ServerException;

    boolean deleteOneWayFriendship(String accountKey, String friendAccountKey) throws ServerException;

    Response deleteMutualFriendship(String accountKey, String friendAccountKey) throws ServerException;

    Response establishMutualFriendship(MutualFriendshipRequest request) throws ServerException;
}

/*
 * Manages the friend configurations of accounts. It reads them per account, per friend account or
 * per configuration key, creates and deletes one-way and mutual friendships, and issues federation
 * API keys. It also fetches upstream credentials, refreshes an in-memory cache of friends for a
 * collection of active account keys, and runs cleanup before an account is deleted.
 */
package com.appdynamics.apm.federation.api;

import com.appdynamics.platform.services.auth.dto.Model;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedControllerCredentials;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.Collection;
import java.util.List;

public interface IFederationConfigManagerInternal {

    List<FederatedFriendConfig> getAllFederatedFriendConfigsForAccount(String accountKey);

    List<FederatedFriendConfig> getAllFederatedFriendConfigs();

    /**
     * This one-argument lookup declares ServerException, while the two-argument form below, which
     * also names the local account, declares no checked exception.
     */
    FederatedFriendConfig getFederatedFriendConfigForFriendAccount(String friendAccountKey) throws ServerException;

    FederatedFriendConfig getFederatedFriendConfigForFriendAccount(String localAccountKey, String friendAccountKey);

    FederatedFriendConfig getFederatedFriendConfigsForConfigurationKey(String configKey);

    int deleteFederatedFriendConfigs(List<FederatedFriendConfig> friendConfigs);

    FederatedControllerCredentials fetchUpstreamControllerCredentials( String upstreamAccountKey );

    /**
     * Takes a MutualFriendshipConfig, while the REST call takes a MutualFriendshipRequest. Like
     * createApiKeyForFederation, it also declares IllegalAccessException.
     */
    void establishMutualFriendship( MutualFriendshipConfig config ) throws ServerException, IllegalAccessException;

    OneWayFriendshipResponse establishOneWayFriendship( OneWayFriendshipRequest config ) throws ServerException;

    /**
     * The one-way and mutual deletes take the same pair of keys and both declare
     * ObjectNotFoundException. The mutual delete also declares IllegalObjectStateException and
     * InternalServerException.
     */
    boolean deleteOneWayFriendship( String accountKey, String friendAccountKey ) throws ObjectNotFoundException;

    Model.ApiKey createApiKeyForFederation( CreateApiKeyRequest request ) throws ServerException, IllegalAccessException;

    void refreshFederationFriendsInMemoryCache(Collection<String> activeAccountKeys);

    boolean deleteMutualFriendship( String accountKey, String friendAccountKey ) throws ObjectNotFoundException, IllegalObjectStateException, InternalServerException;

    boolean deleteMutualFriendShipIfAccountMissing(FederatedFriendConfig friendConfig);

    void onBeforeDeleteAccount(long accountId);
}

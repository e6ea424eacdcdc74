/*
 * Keeps local records of entities that live on friend controllers: it registers metadata items,
 * resolves or records their names, finds them by key or id and drains a queue of unresolved ones.
 * It also answers entity status queries from friends, syncs and deletes a friend configuration's
 * entities, and maps between local tiers and BTs and federated tiers and apps.
 */
package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.federation.RegisteredMetadata;
import com.fenvetra.ee.controller.api.dto.federation.UnregisteredMetadataKey;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.common.base.Optional;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface IFederationEntityMetadataManagerInternal {

    Collection<RegisteredMetadata> registerFederatedMetadataItems(Collection<UnregisteredMetadataKey> unregisteredMetadataKeys) throws ServerException;

    FederationResolvedExternalMetadata resolveExternalEntityMetadataIfNotResolved( String federatedEntityId, EntityType entityType, String federationConfigKey ) throws ServerException;

    FederationResolvedExternalMetadata recordPreResolvedExternalEntityMetadata( String federatedEntityId, EntityType entityType, String resolvedName, String federationConfigKey ) throws ServerException;

    FederationResolvedExternalMetadata findExternalEntityMetadata( String federationConfigKey, String federatedEntityId, EntityType entityType ) throws ServerException;

    FederationResolvedExternalMetadata findExternalEntityMetadataById(Long id) throws ServerException;

    /**
     * Returns a Guava Optional per id, so an id with no record can map to an absent value instead
     * of a null.
     */
    Map<Long, Optional<FederationResolvedExternalMetadata>> findByIds(Set<Long> ids);

    void drainUnresolvedEntityMetadataQueue();

    /**
     * Takes a Set, so definitions that are equal by type and id, as
     * FederationEntityDefinition.equals defines, appear only once in a query.
     */
    Set<FederationEntityStatus> getFederatedEntityStatuses( String accountKey, String friendAccountKey, Set<FederationEntityDefinition> entityDefinitions) throws ServerException;

    /**
     * Takes a counter object and returns one, so a caller can pass the same
     * FederationEntityFetchResultCount through several friend configurations to total one run.
     */
    FederationEntityFetchResultCount syncFriendsEntities(FederatedFriendConfig friendConfig, FederationEntityFetchResultCount inputResultCount) throws ServerException;

    int batchDeleteEntitiesOfFriendConfig(FederatedFriendConfig friendConfig) throws ServerException;

    Set<Long> getUpstreamFederatedExternalTierIdsCallingIntoLocalTier(long tierId, String accountKey);

    Set<Long> getLocalTiersCalledFromExternalFederatedTier(String federationConfigKey, long federatedTierId) throws ServerException;

    Set<Long> getLocalBtIdsCalledFromExternalTier(String federationConfigKey, long federatedTierId) throws ServerException;

    Set<Long> getLocalBtIdsOnLocalTierCallingIntoFederatedApp( long localTierId, long federatedAppId, String federationConfigKey ) throws ServerException;

    FederationResolvedExternalMetadata extractFederatedAccountInfo(Long federatedEntityMetadataId);

    /**
     * Takes the metadata id as a String, while extractFederatedAccountInfo takes it as a Long.
     */
    String constructFederatedEntityName(EntityType entityType, String federatedEntityMetadataIdStr);
}

/*
 * Read-only lookups of tiers, metrics, BTs and accounts from the metadata cache. Single lookups
 * answer with an Optional. Batch lookups answer with a map keyed by id, holding an Optional for
 * each requested id.
 */
package com.appdynamics.apm.controller.api.metadata.cache;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface ApmMetadataCache {

    Optional<TierCachedDto> getTierById(long localTierId);

    Map<Long, Optional<TierCachedDto>> getTiersByIds(Set<Long> allLocalTierIdsToQuery);

    Map<Long, Optional<MetricCachedDto>> getMetricsByIds(List<Long> metricIdsList);

    Optional<BtCachedDto> getBtById(long btId);

    Optional<Long> getAccountIdForTier(long tierId);

    Optional<AccountCachedDto> getAccountById(long accountId);

    Optional<AccountCachedDto> getAccountByName(Optional<AccountCachedDto> accountName);

    Optional<AccountCachedDto> getAccountByName(String accountName);
}

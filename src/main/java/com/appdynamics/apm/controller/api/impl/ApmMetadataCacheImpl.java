/*
 * Turns IMetadataCache protobuf lookups into the small read-only DTO interfaces of
 * ApmMetadataCache. Each lookup asks the underlying cache and treats a null reply as absent. It
 * then copies the needed fields into one of the private immutable classes below, so callers never
 * hold a protobuf message. The batch lookups return an entry for each distinct requested id. The
 * class keeps no state besides the injected cache.
 */
package com.appdynamics.apm.controller.api.impl;

import com.appdynamics.apm.controller.api.metadata.cache.AccountCachedDto;
import com.appdynamics.apm.controller.api.metadata.cache.ApmMetadataCache;
import com.appdynamics.apm.controller.api.metadata.cache.BtCachedDto;
import com.appdynamics.apm.controller.api.metadata.cache.MetricCachedDto;
import com.appdynamics.apm.controller.api.metadata.cache.TierCachedDto;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.BTProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The APM view of the controller's metadata cache: accounts, tiers, business transactions and
 * metrics as the small cached DTOs the APM code reads.
 */
@Singleton
public class ApmMetadataCacheImpl implements ApmMetadataCache {

    /**
     * This is the single source for every lookup, and this class adds no caching of its own. Each
     * call therefore reflects the cache at the moment it is made.
     */
    private final IMetadataCache metadataCache;

    @Inject
    public ApmMetadataCacheImpl(IMetadataCache metadataCache) {
        this.metadataCache = metadataCache;
    }

    @Override
    public Optional<TierCachedDto> getTierById(long localTierId) {
        // Optional.ofNullable turns a null tier into an empty result, and the DTO is built only
        // when a tier was found.
        return Optional.ofNullable(metadataCache.getTierById(localTierId)).map(CachedTier::new);
    }

    /**
     * @return an entry for every requested id, empty for a tier the cache does not hold
     */
    @Override
    public Map<Long, Optional<TierCachedDto>> getTiersByIds(Set<Long> allLocalTierIdsToQuery) {
        // The cache's map may be null or may leave out ids. Looping over the request rather than
        // the reply keeps missing ids as empty entries instead of dropping them. For example, a
        // request of {1, 2} where the cache holds only tier 1 gives {1=tier, 2=empty}.
        Map<Long, TierProto.Tier> tiers = metadataCache.getTiersByIds(allLocalTierIdsToQuery);
        Map<Long, Optional<TierCachedDto>> result = new HashMap<>();
        for (Long tierId : allLocalTierIdsToQuery) {
            TierProto.Tier tier = tiers == null ? null : tiers.get(tierId);
            result.put(tierId, Optional.ofNullable(tier).map(CachedTier::new));
        }
        return result;
    }

    /**
     * @return an entry for every requested id, empty for a metric the cache does not hold
     */
    @Override
    public Map<Long, Optional<MetricCachedDto>> getMetricsByIds(List<Long> metricIdsList) {
        // The cache takes a Set, so duplicate ids in the list are queried once. The result map is
        // keyed by id, so [5, 5, 7] queries {5, 7} and returns two entries.
        Map<Long, com.google.common.base.Optional<MetricProto.Metric>> metrics =
                metadataCache.getMetricsMapByIds(new HashSet<>(metricIdsList));
        Map<Long, Optional<MetricCachedDto>> result = new HashMap<>();
        for (Long metricId : metricIdsList) {
            // Absence comes in two forms: no map entry (null) or a Guava Optional that is absent.
            // Both become an empty java.util.Optional.
            com.google.common.base.Optional<MetricProto.Metric> metric = metrics == null ? null : metrics.get(metricId);
            result.put(metricId, metric == null || !metric.isPresent()
                    ? Optional.empty() : Optional.of(new CachedMetric(metric.get())));
        }
        return result;
    }

    @Override
    public Optional<BtCachedDto> getBtById(long btId) {
        return Optional.ofNullable(metadataCache.getBTById(btId)).map(CachedBt::new);
    }

    @Override
    public Optional<Long> getAccountIdForTier(long tierId) {
        // Works in two steps: from the tier to its application id, then from the application to
        // its account. It is empty if either step finds nothing.
        TierProto.Tier tier = metadataCache.getTierById(tierId);
        if (tier == null) {
            return Optional.empty();
        }
        ApplicationProto.Application application = metadataCache.getApplicationById(tier.getAppId());
        return application == null ? Optional.empty() : Optional.of(application.getAccount());
    }

    @Override
    public Optional<AccountCachedDto> getAccountById(long accountId) {
        return Optional.ofNullable(metadataCache.getAccountById(accountId)).map(CachedAccount::new);
    }

    /**
     * Reads the account of the given one again by its name, so the result reflects the cache now.
     */
    @Override
    public Optional<AccountCachedDto> getAccountByName(Optional<AccountCachedDto> accountName) {
        // An empty input returns empty without touching the cache. If the account has since been
        // renamed or removed, the lookup by the old name gives empty.
        return accountName.flatMap(account -> getAccountByName(account.getName()));
    }

    @Override
    public Optional<AccountCachedDto> getAccountByName(String accountName) {
        return Optional.ofNullable(metadataCache.getAccountByName(accountName)).map(CachedAccount::new);
    }

    /**
     * Immutable copy of three account fields, taken at construction so that later cache changes do
     * not alter it.
     */
    private static final class CachedAccount implements AccountCachedDto {
        private final long id;
        private final String key;
        private final String name;

        CachedAccount(AccountProto.Account account) {
            this.id = account.getId();
            this.key = account.getKey();
            this.name = account.getName();
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * Keeps only the application id of the tier.
     */
    private static final class CachedTier implements TierCachedDto {
        private final long appId;

        CachedTier(TierProto.Tier tier) {
            this.appId = tier.getAppId();
        }

        @Override
        public long getAppId() {
            return appId;
        }
    }

    private static final class CachedBt implements BtCachedDto {
        private final long id;
        private final long applicationId;
        private final long accountId;
        /**
         * Boxed Long, handed out as Object by getTierId, while the other ids are primitives. The
         * value is autoboxed from the protobuf getter.
         */
        private final Long tierId;

        CachedBt(BTProto.BT bt) {
            this.id = bt.getId();
            this.applicationId = bt.getApplicationId();
            this.accountId = bt.getAccountId();
            this.tierId = bt.getTierId();
        }

        @Override
        public long getApplicationId() {
            return applicationId;
        }

        @Override
        public long getAccountId() {
            return accountId;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public Object getTierId() {
            return tierId;
        }
    }

    /**
     * Keeps only the metric name.
     */
    private static final class CachedMetric implements MetricCachedDto {
        private final String name;

        CachedMetric(MetricProto.Metric metric) {
            this.name = metric.getName();
        }

        @Override
        public String getName() {
            return name;
        }
    }
}

/*
 * Builds a Tier model from the cached tier record plus the account that owns it. The account is
 * not read from the tier. It is found through the tier's application id, so each lookup makes two
 * cache reads. A miss on either read logs a trace and returns absent. A tier whose application has
 * no cached account is therefore reported as missing.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.metrics.AccountId;
import com.appdynamics.dis.metrics.Tier;
import com.appdynamics.dis.metrics.metadata.TiersView;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TiersViewImpl implements TiersView {

    private final IMetadataCache cache;
    private final Logger logger = LoggerFactory.getLogger(TiersViewImpl.class);

    @Inject
    TiersViewImpl(IMetadataCache cache) {
        this.cache = cache;
    }

    @Override
    public Optional<Tier> findById(String backendId, int tierId) {
        TierProto.Tier cachedTier = cache.getTierById(tierId);
        if (cachedTier == null) {
            logger.trace("Tier missing from cache: {}", tierId);
            return Optional.absent();
        }
        // The second lookup uses the tier's application id, so it runs only after the tier itself
        // was found.
        AccountProto.Account account = cache.getAccountForApplication(cachedTier.getAppId());
        if (account == null) {
            logger.trace("Account missing from cache for application: {}", cachedTier.getAppId());
            return Optional.absent();
        }
        return Optional.of(toTier(cachedTier, account.getId()));
    }

    private Tier toTier(TierProto.Tier cachedTier, long accountId) {
        // The long id, application id and account id are narrowed to int for the model builder.
        // Only the account's id is kept from the account record.
        Tier.Builder builder = Tier.newBuilder().setId((int) cachedTier.getId())
                .setName(cachedTier.getName())
                .setAppId((int) cachedTier.getAppId())
                .setAccount(AccountId.newBuilder().setId((int) accountId).build());
        return builder.build();
    }
}

/*
 * Loads tiers by id from the metadata cache as ApplicationComponent DTOs and finds the account key
 * each tier belongs to. A tier holds no account reference here, so the lookup goes from the tier
 * to its application, then to that application's account. getAllIds reads tier ids from the
 * component DAO. Each public method is marked to run in a container transaction.
 */
package com.appdynamics.platform.mds.topology;

import com.appdynamics.controller.mds.topology.TierEntityLoader;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.apm.db.ApplicationComponentDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;

import java.util.Collection;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

public class TierEntityLoaderImpl implements TierEntityLoader {
    private ApplicationComponentDao dao;
    private IMetadataCache metadataCache;
    @Inject
    public TierEntityLoaderImpl(ApplicationComponentDao dao,IMetadataCache metadataCache) {
        this.dao = dao;
        this.metadataCache = metadataCache;

    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public ApplicationComponent getById(long controllerId) {
        TierProto.Tier tier = metadataCache.getTierById(controllerId);
        return toDto(tier);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public String getMdsAccountIdForEntity(long controllerId) {
        // Returns null when the tier, its application or the account is missing. A missing account
        // returns early; the other two cases fall through with the key still null.
        TierProto.Tier tier = metadataCache.getTierById(controllerId);
        AccountProto.Account account = null;
        String accountKey = null;
        if (tier != null) {
            ApplicationProto.Application application = metadataCache.getApplicationById(tier.getAppId());
            if (application != null) {
                account = metadataCache.getAccountById(application.getAccount());
                if (account == null) {
                    return null;
                }
                String accountName = account.getName();

                // An account named "system" gets the fixed key instead of its own, and equals on
                // the literal is null-safe.
                if ("system".equals(accountName)) {
                    accountKey = "00000000-0000-0000-0000-000000000001";
                } else {
                    accountKey = account.getKey();
                }
            }
        }
        return accountKey;

    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Collection<Long> getAllIds() {
        return dao.findApplicationComponentIds();
    }

    private ApplicationComponent toDto(TierProto.Tier tier) {

        // A null tier gives a null DTO; id, name, application id and BT timestamp are copied.
        ApplicationComponent dto = null;
        if (tier != null) {
            dto = new ApplicationComponent();
            dto.setId(tier.getId());
            dto.setName(tier.getName());
            dto.setApplicationId(tier.getAppId());
            dto.setBtTimestampMillis(tier.getBtTimestampMillis());
        }
        return dto;
    }
}

/*
 * Builds the business-transaction meter references for one application: one scoped to the
 * application's mapped GUID, one to its account key, and one to a fixed controller scope. The
 * account key comes from the metadata cache first. When the cache lacks the account, it falls back
 * to a database lookup that covers only purged or deleted accounts. All three references use the
 * business-transaction entity type and MeterType.TOTAL, so they differ only in scope.
 */
package com.appdynamics.platform.apm.service;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.apm.BtMeterReferenceService;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.appdynamics.platform.services.metering.model.id.MeterType;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.HashSet;
import java.util.Set;

public class BtMeterReferenceServiceImpl implements BtMeterReferenceService {

    private final IMetadataCache metadataCache;
    private final AccountDao accountDao;
    private final MdsMappingRowManager mdsMappingRowManager;

    @Inject
    public BtMeterReferenceServiceImpl(IMetadataCache metadataCache, AccountDao accountDao, MdsMappingRowManager mdsMappingRowManager) {
        this.metadataCache = metadataCache;
        this.accountDao = accountDao;
        this.mdsMappingRowManager = mdsMappingRowManager;
    }

    @Override
    public Set<MeterReference> getBtMeterReferences(final long applicationId) {
        //Try from cache first
        final AccountProto.Account account = this.metadataCache.getAccountForApplication(applicationId);
        final String mdsAccountId;
        // If neither the cache nor the fallback finds the account, mdsAccountId stays null and the
        // account-scoped reference is still added with that null id.
        if (account == null) {
            //Not in the metadata cache, so fall back to SQL for purged or deleted accounts
            mdsAccountId = accountDao.getAccountForApplicationPurgedAndDeletedOnly(applicationId).map(AccountEntity::getKey).orElse(null);
        } else {
            mdsAccountId = account.getKey();
        }
        // Translates the numeric application id into its mapped GUID, which serves as the
        // application scope id.
        final String mdsApplicationId = this.mdsMappingRowManager.getMdsGuidForEntity(EntityType.APPLICATION, applicationId);
        final Set<MeterReference> meterReferences = new HashSet<>();
        meterReferences.add(new MeterReference(TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID.getIdString(),
                TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString(), mdsApplicationId, MeterType.TOTAL));

        meterReferences.add(new MeterReference(TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID.getIdString(),
                AuthMetadata.Account_ENTITY_TYPE_ID.getIdString(), mdsAccountId, MeterType.TOTAL));

        // The scope type and id here are fixed strings, identical for every application.
        meterReferences.add(new MeterReference(TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID.getIdString(),
                "Controller", "00000000-0000-0000-0000-0000000000CC", MeterType.TOTAL));
        // The set normally holds three references, since each has a different scope type.
        return meterReferences;
    }

}

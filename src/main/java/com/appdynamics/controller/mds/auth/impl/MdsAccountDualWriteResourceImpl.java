/*
 * Mirrors controller accounts into the auth service's account resource and records each link in a
 * mapping row. Creating or updating an account turns the controller DTO into an MDS model through
 * toMds, sends it through the base class's callMds, and then saves or refreshes the mapping row,
 * whose GUID is the MDS account id itself. An update falls back to create when no row exists, and
 * syncAllEntities feeds every loader id through the base class's syncEntities, which picks create
 * or update per id. Reads and tag writes go through callMds without a mapping row being written,
 * and delete runs only for a mapped account.
 */
package com.appdynamics.controller.mds.auth.impl;

import com.appdynamics.controller.mds.auth.AccountEntityLoader;
import com.appdynamics.controller.mds.auth.MdsAccountDualWriteResource;
import com.appdynamics.controller.mds.base.BaseDualWriteResource;
import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.protobuf.Message;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Account;

import java.util.List;

/**
 * Writes the controller's accounts to the auth service. The MDS id of an account is its controller
 * key, except for the system account, which has the fixed MDS system account id; accounts belong to
 * the MDS root account.
 */
@Singleton
public class MdsAccountDualWriteResourceImpl extends BaseDualWriteResource implements MdsAccountDualWriteResource {

    private static final String SYSTEM_ACCOUNT_NAME = "system";

    private final AccountResource accountResource;
    private final AccountEntityLoader accountEntityLoader;

    @Inject
    public MdsAccountDualWriteResourceImpl(RequestContextSessionService requestContextSessionService,
                                           MdsMappingRowManager mdsMappingRowManager,
                                           AccountResource accountResource,
                                           AccountEntityLoader accountEntityLoader) {
        super(requestContextSessionService, mdsMappingRowManager);
        this.accountResource = accountResource;
        this.accountEntityLoader = accountEntityLoader;
    }

    /**
     * Reads the account as itself: a caller with no metadata-service context of its own (a timer)
     * is logged in here, and from the system context the read runs as the root of that account.
     */
    @Override
    @MdsRequestContext
    public Model.Account getByLegacyId(long accountId) {
        // The mapping row gives the MDS id; an account never written to MDS yields null without
        // any remote call.
        String guid = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId);
        // The GUID is also the MDS account id, so the two-argument callMds acts as the root of
        // this very account.
        return guid == null ? null : callMds(() -> accountResource.getAccount(accountReference(guid)), guid);
    }

    @Override
    public Model.Account getByName(String accountName) {
        // No mapping row is consulted; the name goes to the resource as given, with no account to
        // act as.
        return callMds(() -> accountResource.getAccountByName(accountName));
    }

    @Override
    public Message createMdsEntity(Account account) {
        // An account named system gets the fixed MDS system id, while an account with key k1 gets
        // k1.
        String mdsAccountId = mdsAccountId(account);
        // the auth service makes its system account itself: the controller's one is only mapped to it
        Model.Account created = SYSTEM_ACCOUNT_NAME.equals(account.getName())
                ? callMds(() -> accountResource.getAccount(accountReference(mdsAccountId)))
                : callMds(() -> accountResource.createAccount(toMds(account, mdsAccountId)));
        // The row is saved only after the MDS call returned, so a failed create leaves the account
        // unmapped and a later sync creates it again; the account id and GUID columns hold the
        // same id.
        saveMapping(EntityType.ACCOUNT, account.getId(), mdsAccountId, mdsAccountId);
        return created;
    }

    @Override
    public void updateMdsEntity(Account account) {
        String mdsAccountId = mdsAccountId(account);
        // An account with no mapping row is created instead, which also saves its row.
        if (!isMapped(EntityType.ACCOUNT, account.getId())) {
            createMdsEntity(account);
            return;
        }
        // the tags are kept by the auth service only, so the stored ones go with the update
        Model.Account existing = callMds(() -> accountResource.getAccount(accountReference(mdsAccountId)));
        // toMds sets no tags, so the builder starts without any and only the stored ones are
        // added; when no stored account comes back, the update goes without tags.
        Model.Account.Builder updated = toMds(account, mdsAccountId).toBuilder();
        if (existing != null) {
            updated.addAllTags(existing.getTagsList());
        }
        callMds(() -> accountResource.updateAccount(updated.build()));
        // Only the update time of the existing row changes; its GUID stays.
        touchMapping(EntityType.ACCOUNT, account.getId(), mdsAccountId);
    }

    @Override
    public List<Model.Account> getAllAccounts() {
        return callMds(accountResource::getAllAccounts);
    }

    @Override
    public EntityDataSyncSummary syncAllEntities(boolean forceUpdate) {
        // Ids without a row are created, and mapped ones are updated only with forceUpdate. Each
        // id is loaded again right before its write, and a failure is counted without stopping the
        // rest.
        return syncEntities(EntityType.ACCOUNT, accountEntityLoader.getAllIds(), forceUpdate,
                id -> createMdsEntity(accountEntityLoader.getById(id)),
                id -> updateMdsEntity(accountEntityLoader.getById(id)));
    }

    /**
     * @param key the controller key of the account
     */
    @Override
    public void addOrUpdateTag(CommonModel.Tag tag, String key) {
        // The tag goes out as given, keyed by the controller key, with no account to act as.
        callMds(() -> accountResource.addOrUpdateTag(tag, key));
    }

    @Override
    public void deleteMdsEntity(LegacyEntityReference legacyEntityReference) {
        // Only a mapped account is deleted; an unmapped one is a no-op with no remote call.
        String guid = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, legacyEntityReference.getEntityId());
        if (guid != null) {
            runMds(() -> accountResource.deleteAccount(guid));
            // The row is dropped only after the delete returned, so a failing delete keeps the
            // account mapped.
            removeMapping(EntityType.ACCOUNT, legacyEntityReference.getEntityId());
        }
    }

    /**
     * String.equals is case-sensitive, so only the name system in lower case takes the fixed id.
     */
    private static String mdsAccountId(Account account) {
        return SYSTEM_ACCOUNT_NAME.equals(account.getName())
                ? MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString() : account.getKey();
    }

    private static CommonModel.ObjectReference accountReference(String mdsAccountId) {
        // Every account reference is typed as an auth account and placed under the MDS root
        // account, whatever account it names.
        return reference(mdsAccountId, AuthMetadata.Account_ENTITY_TYPE_ID, MdsMetadata.ROOT_ACCOUNT_ID.getIdString());
    }

    private static Model.Account toMds(Account account, String mdsAccountId) {
        // Non-null fields are copied straight. active is the negation of the deleted flag, so a
        // deleted account is written as inactive rather than left out.
        Model.Account.Builder builder = Model.Account.newBuilder()
                .setObjectReference(accountReference(mdsAccountId))
                .setName(account.getName())
                .setKey(account.getKey())
                .setActive(!account.isDeleted())
                .setVersion(account.getVersion())
                .setCreatedOn(account.getCreatedOn())
                .setNumberOfApmAgentLicenseUnits(account.getNumberOfApmAgentLicenseUnits())
                .setNumberOfAppAgentLicenseUnits(account.getNumberOfAppAgentLicenseUnits())
                .setNumberOfMachineAgents(account.getNumberOfMachineAgents())
                .setNumberOfNetVizAgents(account.getNumberOfNetVizAgents())
                .setNumberOfDotNetLicenseUnits(account.getNumberOfDotNetLicenseUnits())
                .setNumberOfPhpNetLicenseUnits(account.getNumberOfPhpNetLicenseUnits())
                .setNumberOfPythonLicenseUnits(account.getNumberOfPythonLicenseUnits())
                .setNumberOfNativeSDKLicenseUnits(account.getNumberOfNativeSDKLicenseUnits())
                .setNumberOfNativeWebServerLicenseUnits(account.getNumberOfNativeWebServerLicenseUnits())
                .setNumberOfGolangSDKLicenseUnits(account.getNumberOfGolangSDKLicenseUnits())
                .setNumberOfWMBAgentLicenseUnits(account.getNumberOfWMBAgentLicenseUnits())
                .setNumberOfDBCollectorLicenseUnits(account.getNumberOfDBCollectorLicenseUnits());
        // Protobuf builder setters reject null, so each nullable field is set only when present
        // and otherwise keeps its default.
        if (account.getDisplayName() != null) {
            builder.setDisplayName(account.getDisplayName());
        }
        if (account.getGlobalAccountName() != null) {
            builder.setGlobalAccountName(account.getGlobalAccountName());
        }
        if (account.getAccessKey() != null) {
            builder.setAccessKey(account.getAccessKey());
        }
        if (account.getControllerURL() != null) {
            builder.setControllerUrl(account.getControllerURL());
        }
        if (account.getEdition() != null) {
            // The edition goes as its enum constant name.
            builder.setAccountEdition(account.getEdition().name());
        }
        if (account.getExpirationDate() != null) {
            // The expiration date goes as the millisecond value from getTime.
            builder.setExpirationDate(account.getExpirationDate().getTime());
        }
        if (account.getEumAccountName() != null) {
            builder.setEumAccountName(account.getEumAccountName());
        }
        if (account.getEumCloudLicenseKey() != null) {
            builder.setEumCloudLicenseKey(account.getEumCloudLicenseKey());
        }
        if (account.getPurgeErrorMessage() != null) {
            builder.setPurgeErrorMessage(account.getPurgeErrorMessage());
        }
        // The purge retry count is copied even when it is zero.
        builder.setPurgeTaskRetryCount(account.getPurgeTaskRetryCount());
        return builder.build();
    }
}

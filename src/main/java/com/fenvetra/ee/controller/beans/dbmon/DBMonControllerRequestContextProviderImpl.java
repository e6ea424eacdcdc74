/*
 * Builds database-monitoring request contexts from the platform request context, cached account
 * metadata, the MDS account record and the MDS user mapping. get() uses the current request's
 * account id and identity: it reads the account from the metadata cache, its UUID from the
 * dual-write resource and the user GUID from the mapping manager. getContext builds an
 * account-only context from an explicit id, reading purged accounts from the DAO.
 */
package com.fenvetra.ee.controller.beans.dbmon;

import com.appdynamics.controller.mds.auth.MdsAccountDualWriteResource;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.dbmon.core.model.AccountEntity;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.appdynamics.dbmon.resources.context.DBMonRequestContextProvider;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.services.auth.dto.Model;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

/**
 * Additional context information for database monitor requests.
 *
 */
@Singleton
public class DBMonControllerRequestContextProviderImpl
        implements DBMonRequestContextProvider {

  /**
   * Supplies the per-request context whose account id and identity drive get().
   */
  @Inject
  private RequestContextProvider<RequestContext> contextProvider;

  @Inject
  private MdsAccountDualWriteResource accountDualWriteResource;

  @Inject
  private IMetadataCache metadataCache;

  @Inject
  private MdsMappingRowManager mdsMappingRowManager;

  /**
   * Used only by getContext, for accounts absent from the metadata cache.
   */
  @Inject
  private AccountDao accountDao;

  @Override
  public DBMonRequestContext get() throws UnauthorizedAccessException {
    RequestContext ctx = contextProvider.get();
    long accountId = ctx.getAccountId();
    AccountProto.Account account = metadataCache.getAccountById(accountId);
    // Looks up the MDS account by its legacy numeric id; its object reference id becomes the
    // account UUID.
    Model.Account mdsAccount = accountDualWriteResource.getByLegacyId(accountId);
    String accountUUID = mdsAccount.getObjectReference().getId();
    // This id is a numeric string parsed twice, boxed for the GUID lookup and as the context's
    // entity id, so a non-numeric or null value throws NumberFormatException.
    String identityMappedEntityId = ctx.getIdentityMappedEntityId();
    String userUUID = mdsMappingRowManager.getMdsGuidForEntity(
            EntityType.USER, Long.valueOf(identityMappedEntityId));
    // Name, global name and keys come from the cache entry; only the UUIDs come from MDS.
    AccountEntity accountEntity = new AccountEntity(
            accountId, account.getName(), account.getGlobalAccountName(),
            account.getAccessKey(), account.getKey());
    return new DBMonRequestContext(
            accountEntity, accountUUID, ctx.getIdentityName(), userUUID,
            Long.parseLong(identityMappedEntityId));
  }

  /**
   * This variant is for work done outside a request, so the name and user fields are null and the
   * entity id is 0.
   */
  public DBMonRequestContext getContext(long accountId) {
    AccountProto.Account account = metadataCache.getAccountById(accountId);
    // A purged or deleted account is read from the DAO only when the cache has no entry and the
    // account is marked for purge.
    if (account == null && accountDao.isAccountMarkedForPurge(accountId)) {
      account = accountDao.getAccountByIdPurgedAndDeletedOnly(accountId).orElseGet(null).toProto();
    }

    // Built the same way as in get(), so both variants carry identical account fields.
    AccountEntity accountEntity = new AccountEntity(
              accountId, account.getName(), account.getGlobalAccountName(),
              account.getAccessKey(), account.getKey());
    return new DBMonRequestContext(accountEntity, null, null, null, 0L);
  }
}

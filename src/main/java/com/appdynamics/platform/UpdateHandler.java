/*
 * Stamps an entity with ownership and audit data before it is saved. It first checks that the
 * entity already belongs to the caller's account, then sets the modifying identity, the account
 * and the modification time. The caller's account and identity come from the request context
 * provider, and the DAOs reload both on every call.
 */
package com.appdynamics.platform;

import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.IdentityDao;
import com.appdynamics.platform.model.EntityMetadata;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

/**
 * Handler for injecting the current user and account down into an entity created in an update() call
 *
 */
public class UpdateHandler {

    private final RequestContextProvider<RequestContext> contextProvider;
    private final AccountDao accountDao;
    private final IdentityDao identityDao;

    @Inject
    public UpdateHandler(RequestContextProvider<RequestContext> contextProvider,
                         AccountDao accountDao,
                         IdentityDao identityDao)
    {
        this.contextProvider = contextProvider;
        this.accountDao = accountDao;
        this.identityDao = identityDao;
    }

    /**
     * Mutates and returns the same instance it was given, so callers can use the result directly.
     */
    public <E extends EntityMetadata> E preUpdate(E updated) throws ServerException {
        // The account check runs before any field is set, so a rejected entity is left unchanged.
        if (!canCurrentUserModifyEntity(updated)) {
            throw new IllegalOperationException("The current user cannot update object :" + updated.getId());
        }

        // set modified by
        RequestContext requestContext = contextProvider.get();
        String mappedEntityId = requestContext.getIdentityMappedEntityId();

        // The identity is found by the context's mapped entity id, not its numeric id. A missing
        // identity raises IllegalStateException rather than a permission error.
        Optional<IdentityEntity> identityEntityOpt = identityDao.findByMappedEntityId(mappedEntityId);
        if (!identityEntityOpt.isPresent()) {
            throw new IllegalStateException("No identity entity found that corresponds to requestContext: " + requestContext);
        }

        updated.setModifiedBy(identityEntityOpt.get());

        // Set the account - this associates the object to the appropriate account
        AccountEntity accountEntity = accountDao.findById(contextProvider.get().getAccountId());
        updated.setAccount(accountEntity);

        long currentTimeMillis = ClockUtils.getCurrentTime();
        updated.setModifiedOn(currentTimeMillis);

        return updated;
    }

    private boolean canCurrentUserModifyEntity(EntityMetadata entity) throws ServerException {
        // Only entities of the current account may be modified
        AccountEntity accountEntity = accountDao.findById(contextProvider.get().getAccountId());
        // Reads the entity's existing account, so the entity must already carry one. The
        // comparison goes through equalsAssumeSameEntityClass against the account loaded for the
        // request.
        return entity.getAccount().equalsAssumeSameEntityClass(accountEntity);
    }
}

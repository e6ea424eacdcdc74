/*
 * Stamps a new entity with the current request's identity, account and time before it is created.
 */
package com.appdynamics.platform;

import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.IdentityDao;
import com.appdynamics.platform.model.EntityMetadata;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

public class CreateHandler {

    private final RequestContextProvider<RequestContext> contextProvider;
    private final IdentityDao identityDao;
    private final AccountDao accountDao;

    @Inject
    public CreateHandler(
            final RequestContextProvider<RequestContext> contextProvider,
            final IdentityDao identityDao,
            final AccountDao accountDao)
    {
        this.contextProvider = contextProvider;
        this.identityDao = identityDao;
        this.accountDao = accountDao;
    }

    /**
     * The same identity goes into createdBy and modifiedBy, and one clock reading into both
     * timestamps, so createdOn equals modifiedOn on a fresh entity. Identity and account are
     * loaded by the ids held in the request context, and the passed instance is changed in place
     * and returned.
     */
    public <E extends EntityMetadata> E preCreate(final E entity)
            throws ServerException
    {
        final RequestContext context = contextProvider.get();
        final IdentityEntity identityEntity = identityDao.findById(context.getIdentityId());

        entity.setCreatedBy(identityEntity);
        entity.setModifiedBy(identityEntity);

        final AccountEntity accountEntity = accountDao.findById(context.getAccountId());
        entity.setAccount(accountEntity);

        final long epochMillis = ClockUtils.getCurrentTime();
        entity.setCreatedOn(epochMillis);
        entity.setModifiedOn(epochMillis);

        return entity;
    }
}

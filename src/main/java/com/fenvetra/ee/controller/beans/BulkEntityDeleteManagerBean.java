/*
 * Deletes entities of a single entity class by ID inside a container-managed transaction. It hands
 * the class, the IDs and this bean's entity manager to DeleteEntitiesHelper, which does the
 * deletion.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IBulkEntityDeleteManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;

import java.util.Collection;

import javax.annotation.security.PermitAll;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

/**
 * This is an implementation of {@link IBulkEntityDeleteManagerInternal} interface.
 * See the parent interface for details about the implementation.
 *
 */

@Stateless
@Interceptors(GuiceInterceptor.class)
public class BulkEntityDeleteManagerBean extends AControllerSessionBean implements IBulkEntityDeleteManagerInternal
{
    /**
     * Filled through the Guice interceptor declared on the class, not by the EJB container.
     */
    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    /**
     * REQUIRED joins the caller's transaction if there is one, so these deletions commit or roll
     * back with the caller's other work. PermitAll lets any role call it.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public void bulkDeleteEntities(Class<? extends AEntity> entityClass, Collection<Long> entityIds) throws ServerException
    {
        deleteEntitiesHelper.deleteEntities(entityClass, entityIds, getEntityManager());
    }
}

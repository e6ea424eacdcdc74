/*
 * Stores the set of per-entity log levels in the database through the entity manager that
 * EntityManagerInterceptor keeps for the current thread. read loads every EntityLogLevelEntity row
 * with one query and converts each to its DTO. write deletes every row first and then merges one
 * new entity per DTO, so the stored set is replaced as a whole, not updated in place. Both methods
 * are marked REQUIRED, so the delete and the merges in write run in the same container
 * transaction.
 */
package com.fenvetra.ee.controller.beans.logging.policy.engine.logger.persistence;

import com.appdynamics.alerting.logging.EntityContextLoggerDao;
import com.appdynamics.alerting.logging.EntityLogLevel;
import com.appdynamics.platform.persistence.EntityManagerInterceptor;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.security.PermitAll;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.Query;

@PermitAll
@Stateless
public class EntityContextLoggerDbDao implements EntityContextLoggerDao
{
    /**
     * Both JPQL strings name the entity by the simple name of EntityLogLevelEntity, so they rely
     * on the entity name matching that class name.
     */
    private static final String SELECT_ALL_FROM_ENTITY_LOG_LEVEL = "FROM " + EntityLogLevelEntity.class.getSimpleName();
    private static final String DELETE_ALL_FROM_ENTITY_LOG_LEVEL = "DELETE FROM " + EntityLogLevelEntity.class.getSimpleName();


    /**
     * The entity manager is not injected into this bean; it is read from the interceptor's
     * thread-local on each call.
     */
    private EntityManager getEntityManager()
    {
        return EntityManagerInterceptor.getThreadLocalEntityManager();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Collection<EntityLogLevel> read()
    {
        List<EntityLogLevelEntity> entityLogLevelEntities = getEntityLogLevelEntities();
        List<EntityLogLevel> entityLogLevels = new LinkedList<EntityLogLevel>();
        // The null guard means read always returns a list, possibly empty, and never null.
        if (entityLogLevelEntities != null)
        {
            for (EntityLogLevelEntity entityLogLevelEntity : entityLogLevelEntities)
            {
                entityLogLevels.add(entityLogLevelEntity.toDTO());
            }
        }
        return entityLogLevels;
    }

    private List<EntityLogLevelEntity> getEntityLogLevelEntities()
    {
        Query query = getEntityManager().createQuery(SELECT_ALL_FROM_ENTITY_LOG_LEVEL);
        return query.getResultList();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void write(Collection<EntityLogLevel> entityLogLevels) throws IllegalObjectStateException
    {
        EntityManager em = getEntityManager();
        // The delete runs before the null check, so passing null or an empty collection leaves the
        // table with no rows.
        deleteAllfromEntityLogLevel(em);
        if (entityLogLevels != null)
        {
            for(EntityLogLevel entityLogLevel : entityLogLevels)
            {
                EntityLogLevelEntity entityLogLevelEntity =  new EntityLogLevelEntity();
                entityLogLevelEntity.fromDTO(entityLogLevel, em);
                // Each DTO becomes a fresh entity that is merged, so the caller's DTO objects are
                // never attached to the entity manager.
                em.merge(entityLogLevelEntity);
            }
        }
    }


    private void deleteAllfromEntityLogLevel(EntityManager em)
    {
        em.createQuery(DELETE_ALL_FROM_ENTITY_LOG_LEVEL).executeUpdate();
    }
}

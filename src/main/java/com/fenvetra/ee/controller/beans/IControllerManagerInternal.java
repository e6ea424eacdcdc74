package com.fenvetra.ee.controller.beans;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.controller.api.services.manage.IControllerManager;
import com.fenvetra.ee.controller.entity.AEntity;

import java.util.Collection;
import java.util.Set;

import javax.ejb.Local;

/**
 * This local interface extends {@link com.fenvetra.ee.controller.api.services.manage.IControllerManager IControllerManager}
 * by adding internal methods.
 */
@Local
public interface IControllerManagerInternal extends IControllerManager, IApplicationCacheRefresher
{
    /**
     * Delete the entities listed in the collection.
     * 
     * @param clazz the entity type
     * @param ids the ids of the entities to delete
     */
    public abstract void deleteEntitiesInternal(Class<? extends AEntity> clazz, Collection<Long> ids)
            throws ServerException;

    /**
     * Migrate any controller data that exists in the mysql database into the mds.
     */
    public abstract void migrateControllerDataIntoMds() throws ServerException;

    /**
     * This method needs to return true if the data that has been stored in MDS
     * should be used. Otherwise, the data in the relational entities will be used.
     */
    public abstract boolean checkControllerMdsDataConsistency() throws ServerException;
    
    /**
     * Unlike most operations here, shutdown declares no checked exception, so callers need no
     * ServerException handling.
     */
    public abstract void shutdown();

    /**
     * Entities are eventually deleted in the database even though they are marked as 
     * deleted in MDS. This method can be used to obtain a set of all those entities
     * that have been marked as deleted but have not been deleted in the database yet.
     * 
     * @param entityDef
     *          container for the MDS identifier of the entity type to query
     *          for as well as some related meta data.
     * @param entityType
     *          the entity type of the id returned by MDS.
     * @return
     *          a set of all entities that have been marked as deleted by MDS.
     */
    public abstract Set<Long> getDeletedEntitiesOfType(EntityDefinition entityDef, EntityType entityType);    
    
    /**
     * Refreshes the caches.
     */
    public abstract void refreshCaches();
    
    /**
     * Implementation of the svc refresh cache pattern per application id.
     */
    void refreshCachesForApplication(long applicationId);
    
    /**
     * Checks whether there are entities that have been marked as deleted in MDS but not
     * yet removed from the database, and submits deletion requests for them.
     */
    public abstract void refreshDeletedEntities();

    /**
     * This method drives the process of deleting [old] data from the audit log.
     */
    public void purgeAuditLog();
    
    /**
     * Clears expired password change entries
     */
    public abstract void purgePasswordReset();
    
    /**
     * Ensure that a store has been set for MDS before service startup.
     */
    public void initializeMds();
    
    /**
     * Pairs with stopDbmonService. Like initializeMds, it declares no checked exception.
     */
    public void initializeDbmonService();

    /**
     * Executes the query that determines which Analytics account and agent pairs have had
     * no heart beats in the past 24 hours, and deletes the agent and all events associated with it.
     */
    public void purgeExpiredAnalyticsAgents();
    
    /**
     * Pairs with initializeDbmonService. This interface declares no ordering between this call and
     * stopMds.
     */
    public void stopDbmonService();
    
    /**
     * Pairs with initializeMds, which must have set a store before service startup.
     */
    public void stopMds();
}

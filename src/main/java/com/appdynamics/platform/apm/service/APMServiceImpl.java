/*
 * Gives abstract service classes injected collaborators and two helpers: one reads the account id
 * of the current request, and one builds a JPA query that does not flush pending changes and is
 * marked cacheable.
 */
package com.appdynamics.platform.apm.service;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

/**
 * Common functionality for operating with entities. 
 *
 */
public abstract class APMServiceImpl  {
   
    @Inject
    ApplicationDao applicationDao;
    
    @Inject
    protected IPermissionsManagerInternal permissionManager;
    
    /**
     * Current session information. Injected by the Guice runtime
     */
    @Inject
    private RequestContextProvider<RequestContext> requestContext;
    
    @Inject
    protected IMetadataCache metadataCache;
    
    /**
     * @return The account id of the current request context
     */
    protected Long _getCurrentAccountId() throws UnauthorizedAccessException {
        // The context is fetched from the provider on each call rather than kept in a field, so
        // the account id comes from the context the provider supplies at that moment.
        return requestContext.get().getAccountId();
    }
   

    protected final Query createQueryWithCacheEnabledAndNoAutoFlush(EntityManager em, String sqlString) {
        Query retVal = em.createQuery(sqlString);
        // With COMMIT flush mode, running this query does not first write pending entity changes
        // to the database, so its results may not reflect unflushed changes.
        retVal.setFlushMode(FlushModeType.COMMIT); // don't cause queries to flush
        // This hint asks Hibernate to serve and store the results in its query cache when that
        // cache is enabled.
        retVal.setHint("org.hibernate.cacheable", true);
        
        return retVal;
    }

}

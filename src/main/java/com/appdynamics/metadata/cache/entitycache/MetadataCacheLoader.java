/*
 * Rebuilds the metadata entity cache. It clears the cache through CacheAdmin and then posts load
 * events to the event bus instead of reading entities itself. The one exception is applications,
 * whose ids it first fetches from ApplicationDao. loadEntityCacheByEntityType reloads one
 * cacheable type. loadEntityCache loads machines, then nodes and metrics, then accounts, then
 * applications, and finally marks the cache initialized. Each event is posted inside its own
 * REQUIRES_NEW block from the persistence manager. Both public methods are synchronized on this
 * instance, so a full load and a single-type reload never run at the same time.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.metricbrowser.event.ApplicationMetricTreeEvent;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.beans.events.AccountLifecycleEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.manage.entitycache.ApplicationLifecycleEvent;
import com.fenvetra.ee.controller.beans.manage.entitycache.MachineLifecycleEvent;

import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Guice keeps one instance per injector, so the synchronized methods below are serialized for
 * every caller that shares that injector.
 */
@Singleton
public class MetadataCacheLoader implements IMetadataCacheLoader
{
    private final static Logger logger = Logger.getLogger(MetadataCacheLoader.class.getName());

    /**
     * Holds the cache contents and the initialized flag that loadEntityCache reads and sets.
     */
    private final CacheAdmin cacheAdmin;
    private final ApplicationDao applicationDao;
    private final IPersistenceManager persistenceManager;
    /**
     * Bus that receives every load event this class creates; the cache is filled by whatever
     * handles these events, not by this class.
     */
    private final IEventProcessorBus eventProcessor;

    @Inject
    public MetadataCacheLoader(
            CacheAdmin cacheAdmin,
            ApplicationDao applicationDao,
            IPersistenceManager persistenceManager,
            IEventProcessorBus eventProcessor)
    {
        this.cacheAdmin = cacheAdmin;
        this.applicationDao = applicationDao;
        this.persistenceManager = persistenceManager;
        this.eventProcessor = eventProcessor;
    }

    /**
     * This basically loads cache for certain EntityType. 
     */
    @Override
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public synchronized boolean loadEntityCacheByEntityType(EntityType entityType) {
        logger.log(Level.FINE,  "ID000045 reloading cache for entity type: {0}", entityType.name());
        // The cache for the type is cleared before the switch, so even an unsupported type loses
        // its entries and then gets false.
        cacheAdmin.clearCache(entityType);

        // load only this entity type 
        boolean result = false;
        // A null entityType never gets here, because the name() call in the log line above throws
        // NullPointerException first.
        switch(entityType) {
        	case MACHINE_INSTANCE:
            {
            	{
            		logger.log(Level.INFO,  "ID000045 Start loading cache for entity type: {0}",  entityType.name());
            		long startTS = System.currentTimeMillis();
            		try
            		{
            			loadMachineInstances();
            		}
            		catch (Exception e)
            		{
            			logger.log(Level.SEVERE, "ID000045 Error loading existing machines", e);
            		}
            		// Set to true even when the load threw, because the exception is only logged.
            		// The return value therefore means "this type is cacheable", not "loading
            		// succeeded".
            		result = true;
            		logger.log(Level.INFO, "ID000045 Loading Machine Instances finished in {0} ms", System.currentTimeMillis() - startTS);
            	}
                break;
            }
            case APPLICATION_COMPONENT_NODE:
            	{
            		logger.log(Level.INFO,  "ID000045 Start loading cache for entity type: {0}", entityType.name());
                    long startTS = System.currentTimeMillis();
                    try
                    {
                    	// Arguments are (loadMetrics, loadNodes), so this requests nodes only; the
                    	// METRIC case below passes the reverse.
                    	loadNodesOrMetrics(false,true);
                    }
                    catch (Exception e)
                    {
                    	logger.log(Level.SEVERE, "ID000045 Error loading ALL registered nodes and metrics", e);
                    }
                    result = true; 
                	logger.log(Level.INFO, "ID000045 Loading Nodes finished in {0} ms", System.currentTimeMillis() - startTS);
            	}
                break;
            case METRIC:
            	{
                	logger.log(Level.INFO, "ID000045 Start loading cache for entity type: {0}", entityType.name());
                    long startTS = System.currentTimeMillis();
                    try
                    {
                    	loadNodesOrMetrics(true,false);
                    }
                    catch (Exception e)
                    {
                        logger.log(Level.SEVERE, "ID000045 Error loading ALL registered nodes and metrics", e);
                    }
                    result = true; 
                    logger.log(Level.INFO,  "ID000045 Loading Metrics finished in {0} ms", System.currentTimeMillis() - startTS);
            	}
                break;
            case ACCOUNT:
            	{
	            	logger.log(Level.INFO, "ID000045 Start loading cache for entity type: {0}", entityType.name());
                    long startTS = System.currentTimeMillis();
                    try
                    {
                    	loadAccounts();
                    }
                    catch (Exception e)
                    {
                    	logger.log(Level.SEVERE, "ID000045 Error loading existing accounts", e);
                    }
                    result = true;
                    logger.log(Level.INFO,  "ID000045 Loading Accounts finished in {0} ms",  System.currentTimeMillis() - startTS);
                }
                break;
            case APPLICATION:
            	{
            		logger.log(Level.INFO, "ID000045 Start loading cache for entity type: {0}", entityType.name());
                    long startTS = System.currentTimeMillis();
                    try
                    {
                        loadApplications();
                    }
                    catch (Exception e)
                    {
                    	logger.log(Level.SEVERE, "Error loading applications.", e);
                    }
                    result = true;
                    logger.log(Level.INFO, "ID000045 Loading Applications finished in {0} ms",  System.currentTimeMillis() - startTS );
                }
                break;
            // Any type not listed above falls here, and the method returns false.
            default: 
            	logger.log(Level.INFO, "ID000045 Attempt to load non-cachable entities of type {0}.", entityType.name());
        }
        return result;
    }

    /**
     * Loads entity cache completely. 
     */
    @Override
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public synchronized void loadEntityCache(boolean forceReload) {
    	logger.log(Level.FINE,  "ID000045 forceReload {0}", forceReload);
    	
    	// A Boolean rather than a boolean, because null is a possible state. Returning on null
    	// also avoids the unboxing NullPointerException that the if tests below would throw.
    	Boolean initialized = cacheAdmin.isInitialized();
    	if (initialized == null) {
    		return;
    	}

    	// Four outcomes. Forced and initialized: clear everything, reset the flag, then load.
    	// Forced and not initialized: just load. Not forced and initialized: return. Not forced
    	// and not initialized: load.
    	if (forceReload) {
    		if (initialized) {
    			cacheAdmin.clearAllCaches();
    			cacheAdmin.setInitialized(false);
    		}
    	} else {
    		if (initialized) {
    			return; // Already initialized
    		}
    	}
    	
        logger.log(Level.INFO,  "ID000045 Start loading cache");
        long startTS = System.currentTimeMillis();
        // Each step has its own try/catch, so a failure in one step is logged and the following
        // steps still run.
        try
        {
        	loadMachineInstances();
        }
        catch (Exception e)
        {
        	logger.log(Level.SEVERE, "ID000045 Error loading existing machines", e);
        }
        try
        {
        	// Unlike the single-type path, this posts one event for application id 0 with no node
        	// or metric flags, rather than the two-flag form.
        	loadNodesAndMetrics();
        }
        catch (Exception e)
        {
        	logger.log(Level.SEVERE, "ID000045 Error loading ALL registered nodes and metrics", e);
        }
        logger.log(Level.INFO, "ID000045 Loaded Nodes and Machines");
        try
        {
        	loadAccounts();
        }
        catch (Exception e)
        {
        	logger.log(Level.SEVERE, "ID000045 Error loading existing accounts", e);
        }

        try
        {
            loadApplications();
        }
        catch (Exception e)
        {
        	logger.log(Level.SEVERE, "Error loading applications.", e);
        }
				
        // The flag is set even if some steps above failed and only logged their errors.
        cacheAdmin.setInitialized(true);
        // Whole seconds by integer division; for example, 1999 ms is logged as 1 sec.
        logger.log(Level.INFO,  "ID000045 cache initialized in {0} sec", ((System.currentTimeMillis() - startTS) / 1000));
    }
    
    private void doLoadNodesAndMetricsForApplication(long applicationId) {
    	// Posts an ADD metric-tree event for one application. The ENTITY_CACHE_LOAD_ONLY subtype
    	// marks the event as a cache load, and the handle-synchronously flag asks the bus to
    	// process it synchronously.
    	ApplicationMetricTreeEvent event = new ApplicationMetricTreeEvent(ApplicationMetricTreeEventType.ADD, -1, applicationId);
        event.setSubType(ApplicationMetricTreeEvent.ApplicationMetricTreeEventSubType.ENTITY_CACHE_LOAD_ONLY);
        event.setHandleSynchronously(true);
        eventProcessor.enqueueEvent(event);
    }

    private void doLoadNodesAndMetrics(final boolean loadMetrics, final boolean loadNodes) {
    	// Same as the per-application event, but with application id 0 and explicit flags that
    	// choose whether metrics, nodes or both are loaded.
    	ApplicationMetricTreeEvent event = new ApplicationMetricTreeEvent(ApplicationMetricTreeEventType.ADD, -1, 0, loadMetrics, loadNodes);
        event.setSubType(ApplicationMetricTreeEvent.ApplicationMetricTreeEventSubType.ENTITY_CACHE_LOAD_ONLY);
        event.setHandleSynchronously(true);
        eventProcessor.enqueueEvent(event);
    }
    
    private void loadMachineInstances() throws Exception
    {
        try
        {
            // The event is posted inside a new transaction block, separate from any transaction
            // the caller holds.
            persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRES_NEW, 
                    new IPersistenceCallable<Object, Exception>()
            {
                @Override
                public Object call() throws Exception
                {
                    eventProcessor.enqueueEvent(new MachineLifecycleEvent());
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            throw e;
        }
    }
    
    private void loadNodesAndMetrics() throws Exception
    {
        try
        {
            persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRES_NEW, 
                    new IPersistenceCallable<Object, Exception>()
            {
                @Override
                public Object call() throws Exception
                {
                    doLoadNodesAndMetricsForApplication(0);
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            throw e;
        }
    }
    
    /**
     * Called only from the single-type path, with exactly one of the two flags set.
     */
    private void loadNodesOrMetrics(final boolean loadMetrics, final boolean loadNodes) throws Exception
    {
        try
        {
            persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRES_NEW, 
                    new IPersistenceCallable<Object, Exception>()
            {
                @Override
                public Object call() throws Exception
                {
                    doLoadNodesAndMetrics(loadMetrics,loadNodes);
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            throw e;
        }    	
    }
    
    private void loadAccounts() throws Exception
    {
        try
        {
            persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRES_NEW, 
                    new IPersistenceCallable<Object, Exception>()
            {
                @Override
                public Object call() throws Exception
                {
                    eventProcessor.enqueueEvent(new AccountLifecycleEvent());
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            throw e;
        }
    }
    
    private void loadApplications() throws Exception
    {
        // The ids are read first in a SUPPORTS block. A RuntimeException from this read escapes
        // without reaching the try below, and the caller catches and logs it.
        final Collection<Long> applicationIds = 
                persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS, 
                new IPersistenceCallable<Collection<Long>, RuntimeException>()
        {
            @Override
            public Collection<Long> call() throws RuntimeException
            {
                // The status argument is passed to the DAO as is; how it filters the ids is
                // decided inside getAllApplicationIds.
                return applicationDao.getAllApplicationIds(Account.Status.MARKED_FOR_PURGE);
            }
        });

        try
        {
            persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRES_NEW, 
                    new IPersistenceCallable<Object, Exception>()
            {
                @Override
                public Object call() throws Exception
                {
                    // The ids are copied into a HashSet, so any duplicates in the DAO's collection
                    // reach the event only once.
                    eventProcessor.enqueueEvent(new ApplicationLifecycleEvent(ApplicationMetricTreeEventType.ADD, 
                            new HashSet<Long>(applicationIds)));
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            throw e;
        }
    }
}

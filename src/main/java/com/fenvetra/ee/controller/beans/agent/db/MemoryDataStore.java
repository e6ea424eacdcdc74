package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.alerting.healthrules.metriccache.HealthRuleMetricDataCache;
import com.appdynamics.baselines.cache.BaselineMemoryDataStore;
import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

/**
 * A MemoryDataStore caches data for reporting from the persistent store
 * in memory.
 */
public class MemoryDataStore implements Serializable {

	/**
	 * Data Store Logger instance
	 */
	private static final Logger logger = Logger.getLogger(MemoryDataStore.class.getName());

	private static final long serialVersionUID = -1L;
	
	/**
	 * How often to print debug statements
	 */
	private static final long PRINT_DEBUG_INTERVAL_MS = 3600*1000; // every hour (normal)
	private static final long PRINT_DEBUG_INTERVAL_FINE_MS = 60*1000; // every minute (fine-level logging)

	/**
	 * how often to purge entries from the different queries
	 */
	public static final int PURGE_INTERVAL_IN_MINUTES = 5;
	
	/**
	 * Maximum number of ids in an SQL IN list
	 */
	static final int MAX_IDS_INLIST = 10000;
	
	/**
	 * Maximum number of initial exclusion ids, kept below MAX_IDS_INLIST.
	 */
	static final int MAX_INITIAL_IDS = 3000;
	
	/**
	 * Maximum number of rows returned by any cache refresh query. 
	 */
	static final int MAX_REQUESTS_IN_QUERY = 1000*1000;
	
	//This lock is used for making the retrieving pieces of data
	//from the store atomically consistent.
	protected final transient Object readLock = new Object();
	
	/**
	 * Protected constructor: attempt to use Factory method instead
	 */
	protected MemoryDataStore() {
	}
	
	// ================================================================================
	//                           DEBUGGING PRINTING
	// ================================================================================
	
	// Debugging printing
	private long lastPrintTime=0;
	
	/**
	 * Returns true at most once per interval and records the time when it does: one minute when
	 * FINE is loggable, otherwise one hour. Since lastPrintTime starts at 0, the first call
	 * returns true.
	 */
	protected boolean printDebugReady() {
		boolean result = false;
		long curTime = ClockUtils.getCurrentTime();
		
		long intervalTime =  PRINT_DEBUG_INTERVAL_MS;
		if (logger.isLoggable(Level.FINE)) {
			intervalTime = PRINT_DEBUG_INTERVAL_FINE_MS;
		}
		// The comparison is strict, so with the hourly interval a call exactly 3,600,000 ms after
		// the last print still returns false.
		if (curTime - lastPrintTime > intervalTime) {
			result = true;
			lastPrintTime = curTime;
		}
		return result;
	}

	/**
	 * Logs at INFO even when only FINE is enabled, but at most once per interval, followed by the
	 * cache counts.
	 */
	protected void printDebug(String message, Object argument) {
		if (printDebugReady()) {
			logger.log(Level.INFO, message, argument);
			printCacheCounts();
		}
	}

	/**
	 * Hook for subclasses to log their cache sizes; the base class logs nothing.
	 */
	protected void printCacheCounts() {
		
	}
	
	
	/**
	 * Callers synchronize on this object so that several reads from the store see one consistent
	 * state.
	 */
	public Object getReadLock() {
		return this.readLock;
	}

	/**
	 * Sets the static Factory.store fields of the baseline and health-rule caches from the
	 * injector and initializes the metric query cache.
	 */
	public static void initializeCaches() {
		BaselineMemoryDataStore baselineMemoryDataStore = GuiceEJBInjectorHolder.getInjector().getInstance(BaselineMemoryDataStore.class);
		BaselineMemoryDataStore.Factory.store = baselineMemoryDataStore;

		MetricQueryDataCache metricQueryDataCache = GuiceEJBInjectorHolder.getInjector().getInstance(MetricQueryDataCache.class);
		metricQueryDataCache.init();

		HealthRuleMetricDataCache healthRuleMetricDataCache = GuiceEJBInjectorHolder.getInjector().getInstance(HealthRuleMetricDataCache.class);
		HealthRuleMetricDataCache.Factory.store = healthRuleMetricDataCache;
	}

	@VisibleForTesting
	public static void clearStore() {

		// Clears every cache, including those obtained from the injector; this is the public test
		// entry point.
		RequestMemoryDataStore.getMemoryDataStore().clearCache();
		BaselineMemoryDataStore.Factory.getMemoryDataStore().clearCache();
		EventMemoryDataStore.getMemoryDataStore().clearCache();

		MetricQueryDataCache metricQueryDataCache = GuiceEJBInjectorHolder.getInjector().getInstance(MetricQueryDataCache.class);
		metricQueryDataCache.clearCache();

		HealthRuleMetricDataCache healthRuleMetricDataCache = GuiceEJBInjectorHolder.getInjector().getInstance(HealthRuleMetricDataCache.class);
		healthRuleMetricDataCache.clearCache();

		MachineSnapshotMemoryDataStore.getMemoryDataStore().clearCache();
		ProcSnapMemoryDataStore.getMemoryDataStore().clearCache();
	}

	/**
	 * Does nothing.
	 *
	 * @param configMgr
	 * @param frequency
	 * @throws ServerException
	 */
	public static void refreshMetricCache(IConfigurationManagerInternal configMgr, MetricDataFrequency frequency) throws ServerException {
	}

	/**
	 * Refresh the request snapshot cache in the Memory store
	 *
	 * @param em
	 *            the entity manager
	 * @param cacheRetention
	 *            how long do we want to cache RSDs
	 * @param snapshotsRetention
	 * @throws ServerException
	 */
	public static void refreshRSDCache(EntityManager em, int cacheRetention, int snapshotsRetention) throws ServerException {

		logger.log(Level.FINE, "RSD Cache retention period in hours- {0}", cacheRetention);
		RequestMemoryDataStore rstore = RequestMemoryDataStore.getMemoryDataStore();
        long before = 0;
		// The start time is read only when FINE is loggable, so no clock call is made otherwise.
		boolean loggable = logger.isLoggable(Level.FINE);
        if (loggable){
            before = ClockUtils.getCurrentTime();
        }
        rstore.refreshCache(em, cacheRetention, snapshotsRetention);
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "ID000087 Refreshing RDS cache took {0} msecs", ClockUtils.getCurrentTime() - before);
		}
	}

    /**
     * Refresh the process snapshot cache in the Memory store
     * @param em the entity manager
     * @param cacheRetention how long do we want to cache PSDs
     * @param snapshotsRetention
     * @throws ServerException
     */
    public static void refreshPSDCache(EntityManager em, int cacheRetention, int snapshotsRetention) throws ServerException {

        logger.log(Level.FINE, "PSD Cache retention period in hours- {0}", cacheRetention);
        ProcSnapMemoryDataStore pstore = ProcSnapMemoryDataStore.getMemoryDataStore();
        long before = 0;
        boolean loggable = logger.isLoggable(Level.FINE);
        if (loggable){
            before = ClockUtils.getCurrentTime();
        }
        pstore.refreshCache(em, cacheRetention, snapshotsRetention);
        if (loggable) {
            logger.log(Level.FINE, "ID000087 Refreshing PSD cache took {0} msecs", ClockUtils.getCurrentTime() - before);
        }
    }

    /**
	 * Refresh the events cache in the Memory store
	 * @param em the entity manager
	 * @param cacheRetention how long do we want to cache events
	 * @param countCacheRetention
	 * @throws ServerException
	 */
	public static void refreshEventsCache(EntityManager em, int cacheRetention, int countCacheRetention)
            throws ServerException {

		logger.log(Level.FINE, "Events Cache retention period in hours- {0}", cacheRetention);
		EventMemoryDataStore estore = EventMemoryDataStore.getMemoryDataStore();
        long before = 0;
        boolean loggable = logger.isLoggable(Level.FINE);
        if (loggable){
            before = ClockUtils.getCurrentTime();
        }
        estore.refreshCache(em,cacheRetention,countCacheRetention);
		if (loggable) {
			logger.log(Level.FINE, "ID000087 Refreshing Events cache took {0} msecs", ClockUtils.getCurrentTime() - before);
		}
	}

    /**
     * Refresh the machine snapshot cache in the Memory store
     * @param em the entity manager
     * @param cacheRetention how long do we want to cache MSDs
     * @param snapshotsRetention
     * @throws ServerException
     */
    public static void refreshMSDCache(EntityManager em, int cacheRetention, int snapshotsRetention) throws ServerException {

        logger.log(Level.FINE, "MSD Cache retention period in hours- {0}", cacheRetention);
        MachineSnapshotMemoryDataStore store = MachineSnapshotMemoryDataStore.getMemoryDataStore();
        long before = 0;
        boolean loggable = logger.isLoggable(Level.FINE);
        if (loggable){
            before = ClockUtils.getCurrentTime();
        }
        store.refreshCache(em, cacheRetention, snapshotsRetention);
        if (loggable) {
            logger.log(Level.FINE, "ID000087 Refreshing MSD cache took {0} msecs", ClockUtils.getCurrentTime() - before);
        }
    }
}
